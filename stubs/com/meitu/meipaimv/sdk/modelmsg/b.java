// Stand-in for the Meipai SDK's obfuscated send request (com.meitu.meipaimv.sdk.modelmsg.b):
// a(a_2) sets the message, a(String) the transaction, a(int) the scene.
package com.meitu.meipaimv.sdk.modelmsg;

public class b {
    public a_2 message;
    public String transaction;
    public int scene;

    public void a(a_2 message) {
        this.message = message;
    }

    public void a(String transaction) {
        this.transaction = transaction;
    }

    public void a(int scene) {
        this.scene = scene;
    }
}
