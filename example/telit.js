// Talks to the Telit module stand-in through BleTelitManager.
ble.connect(plainDevice.getDevice());
print("A device without the Telit service:", plainDevice.getReceived());
ble.connect(telit.getDevice());
print("Characteristics:", ble.getCharacteristics().keySet());
ble.writeString("Hello Telit");
ble.writeUint8(65);
telit.setTx("OK 42");
print("readString:", ble.readString(null));
telit.setTxByte(200);
print("readUint8:", ble.readUint8(null));
telit.setTx("ASYNC");
print("readString(fn) returns at once:", JSON.stringify(ble.readString(function (sText, nByte) {
    print("readString callback:", sText, nByte);
})));
print("readUint8(fn) returns at once:", ble.readUint8(function (sText, nByte) {
    print("readUint8 callback:", nByte);
}));
ble.invokeCallback(function (a, b) { print("invokeCallback:", a, b); }, "first", 1);
ble.invokeCallback(function () { throw new Error("callback failed"); });
ble.invokeCallback(function () { print("invokeCallback: last"); });
java.lang.Thread.sleep(1000);
print("The module received:");
var lstReceived = telit.getReceived();
for (var i = 0; i < lstReceived.size(); i++)
    print("  " + lstReceived.get(i));
ble.disconnect();
try {
    ble.readString(null);
} catch (e) {
    print("readString after disconnect:", e.javaException);
}
