// A report through the host's JavaScript path: text, a table, an image, a header, a footer with page
// numbers, and encryption (user password "reader").
var pdf = XOnePDF();
pdf.create("report_js_locked.pdf");
pdf.addTitle("Quarterly report");
pdf.addAuthor("Example host");
pdf.addPermission("print");
pdf.setEncryption("reader", "owner", "128bits");

pdf.beginHeader();
pdf.setFontSize(9);
pdf.addTextSetXY("Quarterly report - header", 40, 810);
pdf.addImageSetXY("logo.png", 500, 790, 45, 30);
pdf.endHeader();

pdf.beginFooter();
pdf.setFontSize(9);
pdf.showPageNumber(470, 30, "Page ##CURRENT_PAGE## of ##TOTAL_PAGES##");
pdf.endFooter();

pdf.open();
pdf.setFont("DejaVuSerif.ttf");
pdf.setFontSize(16);
pdf.setFontStyle("bold");
pdf.addTextLine("Quarterly report", "center");
pdf.setFontSize(11);
pdf.setFontStyle("normal");
pdf.addTextLine("Sales by region, as the host's JavaScript runtime wrote them.");
pdf.addImage("logo.png");

pdf.createTable(3);
pdf.setTableWidth("90%");
pdf.setCellBorder("all");
pdf.addCellText("Region", "#DDDDDD");
pdf.addCellText("Q1", "#DDDDDD");
pdf.addCellText("Q2", "#DDDDDD");
var rows = [["North", 120, 135], ["South", 98, 110], ["East", 143, 151]];
for (var i = 0; i < rows.length; i++)
    for (var j = 0; j < 3; j++)
        pdf.addCellText(String(rows[i][j]));
pdf.addTable();

pdf.newPage();
pdf.addTextLine("Second page: notes.");
pdf.close();
print("Written:", filesPath + "report_js_locked.pdf");
