/*
 * Plain holder for one chat entry. The accessors use short names such as getId, setName and
 * setText, but they read and write the chatId, chatName and chatText fields.
 */
package id.telkomsel.tbike.object;

public class ChatObject {

    int chatId;

    String chatName;

    String chatText;

    public int getId() {
        return chatId;
    }

    public String getName() {
        return chatName;
    }


    public String getText() {
        return chatText;
    }

    public void setId(int id) {

        this.chatId = id;
    }

    public void setName(String name) {
        this.chatName = name;
    }

    public void setText(String text) {
        this.chatText = text;
    }
}
