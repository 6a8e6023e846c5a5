package app.net;

import io.calrerex.messenger.database.tables.room.RoomChannelModel;

import java.io.IOException;

import org.json.JSONException;

/**
 * One callback per room event, each given the channel and the raw message text. Enter, leave,
 * sync, update, delete and flush may throw JSONException or IOException; the others declare nothing.
 */
public interface RoomEventHandler {

    void onEnter(RoomChannelModel roomChannel, String message) throws JSONException, IOException;
    void onLeave(RoomChannelModel roomChannel, String message) throws JSONException, IOException;
    void onCreate(RoomChannelModel roomChannel, String message);
    void onRename(RoomChannelModel roomChannel, String message);
    void onRemove(RoomChannelModel roomChannel, String message);
    void onRead(RoomChannelModel roomChannel, String message);
    void onSync(RoomChannelModel roomChannel, String message) throws JSONException, IOException;
    void onRetry(RoomChannelModel roomChannel, String message);
    void onUpdate(RoomChannelModel roomChannel, String message) throws JSONException, IOException;
    void onDelete(RoomChannelModel roomChannel, String message) throws JSONException, IOException;
    void onFlush(RoomChannelModel roomChannel, String message) throws JSONException, IOException;

}
