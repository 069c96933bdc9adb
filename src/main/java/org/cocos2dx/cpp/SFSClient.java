/*
 * Bridges a SmartFox client and the native Cocos2d-x game in both directions. Static methods
 * called by game code connect, log in, send public, private and extension messages, and read user
 * variables from the client's user list. Outgoing extension parameters arrive as JSON text and are
 * converted recursively into SFSObject and SFSArray values. A single EventListener receives every
 * registered server event, turns its arguments into a JSON string and hands the event type and
 * that string to native code on the GL thread. All state is static, and init must run first
 * because connect, the senders and the queries use the client it creates.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SFSClient {
    /**
     * TAG marks event and user logging, while TAG2 marks the per-value logging of the JSON-to-SFS
     * conversion.
     */
    private static final String TAG = "SFSClient";
    private static final String TAG2 = "SFSClientTag2";

    /**
     * Created by init with the no-argument constructor, so it is bound to the looper of the thread
     * that calls init.
     */
    private static Handler sMainThreadHandler = null;
    /**
     * Kept so that event dispatches can be posted onto the game's GL thread.
     */
    private static Cocos2dxActivity sActivity = null;
    private static SmartFox sfsClient = null;
    private static EventListener sEventListener = null;

    /**
     * The body is empty, so every LOG call below writes nothing, including the one that carries
     * the password.
     */
    private static void LOG(String str) {
    }

    public static void init() {
        // The cast requires the context that Cocos2dxActivity reports to be a Cocos2dxActivity
        // instance.
        sActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

        // The default protocol with highest priority is IPv4
        System.setProperty("java.net.preferIPv6Addresses", "false");

        // The no-argument Handler constructor takes the current thread's looper and throws if that
        // thread has none, so init has to be called from a looper thread.
        sMainThreadHandler = new Handler();

        sEventListener = new EventListener();
        sfsClient = new SmartFox(true);
        sfsClient.setDebug(false);

        // The same listener is registered for all ten event types. Server events of any other type
        // are never forwarded to the native side.
        sfsClient.addEventListener("connection", sEventListener);
        sfsClient.addEventListener("connectionLost", sEventListener);
        sfsClient.addEventListener("login", sEventListener);
        sfsClient.addEventListener("roomJoin", sEventListener);

        sfsClient.addEventListener("handshake", sEventListener);
        sfsClient.addEventListener("configLoadSuccess", sEventListener);
        sfsClient.addEventListener("publicMessage", sEventListener);
        sfsClient.addEventListener("privateMessage", sEventListener);
        sfsClient.addEventListener("extensionResponse", sEventListener);

        sfsClient.addEventListener("loginError", sEventListener);
    }

    /**
     * Android forbids network I/O on the main thread, so the connect call runs on its own thread.
     * The outcome reaches the game only through the "connection" event, and an exception is only
     * printed.
     */
    public static void connect(final String ip, final int port) {
        new Thread(){
            @Override
            public void run() {
                try {
                    LOG("ip:" + ip + ",port:" + port);
                    sfsClient.connect(ip, port);
                } catch (Exception e) {
                    LOG("1111111111111111111");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Like connect, this sends from a fresh thread and returns at once. Success or failure arrives
     * later as a "login" or "loginError" event.
     */
    public static void sendLoginRequest(final String userName, final String password, final String zoneName) {
        new Thread(){
            @Override
            public void run() {
                try {
                    LOG("userName:" + userName + ",password:" + password + ",zoneName:" + zoneName);
                    sfsClient.send(new LoginRequest(userName, password, zoneName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void destroy() {

    }

    public static void disconnectNet() {
        sfsClient.disconnect();
    }

    /**
     * The target room is looked up by name among the rooms the client currently knows about.
     */
    public static void sendPublicMessage(String msg, String room) {
        LOG("msg:" + msg + ",room:" + room);
        sfsClient.send(new PublicMessageRequest(msg, null, sfsClient.getRoomByName(room)));
    }

    /**
     * Unlike connect and login, this send runs on the caller's thread.
     */
    public static void sendPrivateMessage(String msg, int userId) {
        sfsClient.send(new PrivateMessageRequest(msg, userId));
    }

    /**
     * Scans the client's user list for the first user whose "nick_name" variable equals userName
     * and whose id is positive, returning that id. It returns 0 when nothing matches. A user with
     * no "nick_name" variable compares as "", so passing an empty userName matches such a user.
     */
    public static int getUserId(String userName) {
        LOG("userName:" + userName);
        for (User user : sfsClient.getUserManager().getUserList()) {
            Log.d(TAG, user.toString());
            String playerName = "";
            for (UserVariable userVariable : user.getVariables()) {
                if (userVariable.getName().equals("nick_name")) {
                    playerName = userVariable.getStringValue();
                    break;
                }
            }

            if (playerName.equals(userName)) {
                int userId = user.getId();
                if (userId > 0) {
                    return userId;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the JSON by hand: the two strings pass through JSONObject.quote for escaping, and the
     * three ints are inserted bare. For example, a user with nick_name Ann and rank 3 and no other
     * variables yields {"nick_name":"Ann","head":"","bought":0,"rank":3,"country_id":0}.
     */
    public static String getUserInfo(int userId) {
        LOG("userId:" + userId);

        String nick_name ="", head = "", str = "";
        int bought = 0, rank = 0, country_id = 0;
        // Variables that are absent, or a user that is not known, leave their defaults: empty
        // strings and zeros.
        User user = sfsClient.getUserManager().getUserById(userId);
        for (UserVariable userVariable : user == null ? new ArrayList<UserVariable>() : user.getVariables()) {
            if (userVariable.getName().equals("nick_name")) {
                nick_name = userVariable.getStringValue();
            } else if (userVariable.getName().equals("head")) {
                head = userVariable.getStringValue();
            } else if (userVariable.getName().equals("bought")) {
                bought = userVariable.getIntValue();
            } else if (userVariable.getName().equals("rank")) {
                rank = userVariable.getIntValue();
            } else if (userVariable.getName().equals("country_id")) {
                country_id = userVariable.getIntValue();
            }
        }
        str = "{\"nick_name\":" + JSONObject.quote(nick_name) + ",\"head\":" + JSONObject.quote(head) + ",\"bought\":" + bought + ",\"rank\":" + rank + ",\"country_id\":" + country_id + "}";
        LOG("str:" + str);
        return str;
    }

    /**
     * A null jsonParam sends the command with no parameters. Text that fails to parse as a JSON
     * object is caught with only a printed trace, and in that case nothing is sent.
     */
    public static void sendExtensionMessage(String cmd, String jsonParam) {
        LOG("cmd:" + cmd + ",jsonParam:" + jsonParam);
        try {
            if (jsonParam != null) {
                SFSObject obj = convertJsonObjectToSFSObject(new JSONObject(jsonParam));
                sfsClient.send(new ExtensionRequest(cmd, obj));
            } else {
                sfsClient.send(new ExtensionRequest(cmd, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isConnecting() {
        // The method reports the current connection state, not whether a connection attempt is in
        // progress.
        return sfsClient.isConnected();
    }

    /**
     * Stores one JSON value under name using the matching typed SFS put. Nested objects and arrays
     * are converted recursively first.
     */
    private static void putObjectToSFSObject(SFSObject sfsObject, String name, Object value) {
        if (value instanceof JSONObject) {
            sfsObject.putSFSObject(name, convertJsonObjectToSFSObject((JSONObject) value));
        } else if (value instanceof JSONArray) {
            sfsObject.putSFSArray(name, convertJsonArrayToSFSArray((JSONArray) value));
        } else {
            if (value instanceof Boolean) {
                sfsObject.putBool(name, (Boolean)value);
            } else if (value instanceof Integer) {
                sfsObject.putInt(name, (Integer)value);
            } else if (value instanceof Float) {
                sfsObject.putFloat(name, (Float)value);
            } else if (value instanceof Double) {
                sfsObject.putDouble(name, (Double)value);
            } else if (value instanceof Long) {
                // A long is widened to double, so values above 2^53 lose precision. For example,
                // 9007199254740993 is stored as 9007199254740992.
                sfsObject.putDouble(name, (Long)value);
            } else if (value instanceof String) {
                sfsObject.putUtfString(name, (String)value);
            } else {
                sfsObject.putUtfString(name, value.toString());
                Log.w(TAG2, "putObjectToSFSObject: json type unknown.");
            }
            Log.d(TAG2, "{" + name + ": " + value.toString() + "}");

        }
    }

    /**
     * This is the array counterpart of putObjectToSFSObject with the same type mapping, appending
     * values in call order. Longs are likewise widened to double.
     */
    private static void putObjectToSFSArray(SFSArray sfsArray, Object value) {
        if (value instanceof JSONObject) {
            sfsArray.addSFSObject(convertJsonObjectToSFSObject((JSONObject) value));
        } else if (value instanceof JSONArray) {
            sfsArray.addSFSArray(convertJsonArrayToSFSArray((JSONArray) value));
        } else {
            if (value instanceof Boolean) {
                sfsArray.addBool((Boolean)value);
            } else if (value instanceof Integer) {
                sfsArray.addInt((Integer)value);
            } else if (value instanceof Float) {
                sfsArray.addFloat((Float)value);
            } else if (value instanceof Double) {
                sfsArray.addDouble((Double)value);
            } else if (value instanceof Long) {
                sfsArray.addDouble((Long)value);
            } else if (value instanceof String) {
                sfsArray.addUtfString((String)value);
            } else {
                sfsArray.addUtfString(value.toString());
                Log.w(TAG2, "putObjectToSFSArray: json type unknown.");
            }
            Log.d(TAG2, "value:" + value.toString());

        }
    }

    /**
     * Elements are appended in index order. If reading an element throws, the loop stops and the
     * array built so far is returned.
     */
    private static SFSArray convertJsonArrayToSFSArray(JSONArray jsonArray) {
        SFSArray sfsArray = SFSArray.newInstance();
        for (int i=0, size=jsonArray.length(); i<size; i++) {
            try {
                Object value = jsonArray.get(i);
                putObjectToSFSArray(sfsArray, value);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return sfsArray;
    }

    /**
     * Keys follow the iteration order of the JSONObject. A failing get leaves the object holding
     * only the keys converted before the failure.
     */
    private static SFSObject convertJsonObjectToSFSObject(JSONObject jsonObject) {
        SFSObject sfsObject = SFSObject.newInstance();
        try {
            for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
                String k = it.next().toString();
                Object v = jsonObject.get(k);
                putObjectToSFSObject(sfsObject, k, v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sfsObject;
    }

    /**
     * This native method is invoked only from the Runnable that dispatch posts, so it runs on the
     * GL thread.
     */
    static native void nativeDispatchSfsEvent(String type, String jsonStr);

    /**
     * One instance serves all the registered event types, so its dispatch method branches on the
     * runtime type of each argument rather than on the event type.
     */
    public static class EventListener implements IEventListener {

        @Override
        public void dispatch(BaseEvent event) throws SFSException {
            if (event.getType().equalsIgnoreCase("login")) {
                Log.d(TAG, "LOGIN");
            }

            Log.d(TAG, "type:" + event.getType() + ", param:" + event.getArguments().toString());

            // Each argument becomes one key in param. SFS objects and arrays are converted
            // recursively, users and rooms are reduced to small summaries, and null becomes "". If
            // any conversion throws, the loop stops, but the keys already added are still
            // dispatched.
            JSONObject param = new JSONObject();

            try {
                Map<String, Object> arguments = event.getArguments();
                for (String key : arguments.keySet()) {
                    Object data = arguments.get(key);
                    if (data instanceof SFSObject) {
                        param.put(key, convertSFSObjectToJson((SFSObject)data));
                    } else if (data instanceof SFSArray) {
                        param.put(key, convertSFSArrayToJson((SFSArray) data));
                    } else if (data instanceof SFSUser) {
                        SFSUser user = (SFSUser) data;
                        JSONObject userObj = new JSONObject();
                        userObj.put("User", user.getName());
                        userObj.put("Id", user.getId());
                        // The isMe flag tells the native side whether the user is the one logged
                        // in on this client.
                        userObj.put("isMe", user.isItMe());
                        param.put(key, userObj);
                    } else if (data instanceof SFSRoom) {
                        SFSRoom room = (SFSRoom) data;
                        JSONObject roomObj = new JSONObject();
                        roomObj.put("Room", room.getName());
                        roomObj.put("Id", room.getId());
                        roomObj.put("GroupId", room.getGroupId());
                        param.put(key, roomObj);
                    } else if (data == null) {
                        param.put(key, "");
                    } else {
                        param.put(key, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, param.toString());

            // The event is serialized here, on the listener's thread, so the posted Runnable
            // carries only two immutable strings to the GL thread.
            final String type = event.getType();
            final String jsonStr = param.toString();
            sActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeDispatchSfsEvent(type, jsonStr);
                }
            });
        }

        /**
         * Walks the object's entries and unwraps each SFSDataWrapper into its raw value before
         * branching on type. Scalars keep their Java type in the JSON. A JSONException is rethrown
         * unchecked, and dispatch's catch-all then ends the conversion of that event's arguments.
         */
        private static JSONObject convertSFSObjectToJson(SFSObject sfsObject) {
            JSONObject jsonObject = new JSONObject();
            try {
                Iterator<Map.Entry<String, SFSDataWrapper>> it = sfsObject.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, SFSDataWrapper> entry = it.next();
                    String k = entry.getKey();
                    Object v = entry.getValue().getObject();
                    if (v instanceof SFSObject) {
                        jsonObject.put(k, convertSFSObjectToJson((SFSObject) v));
                    } else if (v instanceof SFSArray) {
                        jsonObject.put(k, convertSFSArrayToJson((SFSArray) v));
                    } else if (v instanceof SFSUser) {
                        SFSUser user = (SFSUser) v;
                        JSONObject userObj = new JSONObject();
                        userObj.put("User", user.getName());
                        userObj.put("Id", user.getId());
                        userObj.put("isMe", user.isItMe());
                        jsonObject.put(k, userObj);
                    } else if (v instanceof SFSRoom) {
                        SFSRoom room = (SFSRoom) v;
                        JSONObject roomObj = new JSONObject();
                        roomObj.put("Room", room.getName());
                        roomObj.put("Id", room.getId());
                        roomObj.put("GroupId", room.getGroupId());
                        jsonObject.put(k, roomObj);
                    } else if (v == null) {
                        jsonObject.put(k, "");
                    } else {
                        jsonObject.put(k, v);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            return jsonObject;
        }

        /**
         * This mirrors convertSFSObjectToJson for arrays, element by element in index order.
         */
        private static JSONArray convertSFSArrayToJson(SFSArray sfsArray) {
            JSONArray jsonArray = new JSONArray();
            try {
                int size = sfsArray.size();
                for(int i = 0; i < size; i++) {
                    Object data = sfsArray.getElementAt(i);
                    if (data instanceof SFSObject) {
                        jsonArray.put(convertSFSObjectToJson((SFSObject) data));
                    } else if (data instanceof SFSArray) {
                        jsonArray.put(convertSFSArrayToJson((SFSArray) data));
                    } else if (data instanceof SFSUser) {
                        SFSUser user = (SFSUser) data;
                        JSONObject userObj = new JSONObject();
                        userObj.put("User", user.getName());
                        userObj.put("Id", user.getId());
                        userObj.put("isMe", user.isItMe());
                        jsonArray.put(userObj);
                    } else if (data instanceof SFSRoom) {
                        SFSRoom room = (SFSRoom) data;
                        JSONObject roomObj = new JSONObject();
                        roomObj.put("Room", room.getName());
                        roomObj.put("Id", room.getId());
                        roomObj.put("GroupId", room.getGroupId());
                        jsonArray.put(roomObj);
                    } else if (data == null) {
                        jsonArray.put("");
                    } else {
                        // Unlike the object conversion, scalar elements are stored as their
                        // toString text. An SFSArray holding the int 5 and true therefore becomes
                        // ["5","true"] rather than [5,true].
                        jsonArray.put(data.toString());
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            return jsonArray;
        }
    }
}
