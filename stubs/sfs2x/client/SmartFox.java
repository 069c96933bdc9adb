package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * Stand-in for the SmartFox Java client library and, in process, for the SmartFox server's part
 * (a game's server is not rebuilt): one zone shared by every SmartFox object in this process, so
 * a second SmartFox is another player. The TCP connection to the caller's host and port is real;
 * requests are answered here, and each event goes to the listeners registered for its type on
 * the thread that caused it.
 */
public class SmartFox {
    private static final List<SmartFox> sZone = new ArrayList<SmartFox>();
    private static final Map<String, SFSRoom> sRooms = new HashMap<String, SFSRoom>();
    private static int sLastUserId = 0;

    private final Map<String, List<IEventListener>> mListeners = new HashMap<String, List<IEventListener>>();
    private Socket mSocket = null;
    private SFSUser mMySelf = null;
    private SFSRoom mLastJoinedRoom = null;

    /**
     * The debug flag is ignored in this stub, unlike the SmartFox client, which turns on its debug
     * logging with it.
     */
    public SmartFox(boolean debug) {
    }

    /**
     * The flag is ignored here too, where the SmartFox client would switch its debug logging on or
     * off.
     */
    public void setDebug(boolean debug) {
    }

    public void addEventListener(String type, IEventListener listener) {
        if (!mListeners.containsKey(type)) {
            mListeners.put(type, new ArrayList<IEventListener>());
        }
        mListeners.get(type).add(listener);
    }

    /**
     * In this stub the socket is opened and the connection event is fired before this returns, on
     * the caller's thread, whereas the SmartFox client connects in the background and reports the
     * event later.
     */
    public void connect(String host, int port) {
        try {
            mSocket = new Socket(host, port);
            fire("connection", "success", true);
        } catch (IOException e) {
            fire("connection", "success", false);
        }
    }

    public boolean isConnected() {
        return mSocket != null && !mSocket.isClosed();
    }

    public void disconnect() {
        if (!isConnected()) {
            return;
        }
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (sZone) {
            sZone.remove(this);
            mMySelf = null;
            mLastJoinedRoom = null;
        }
        fire("connectionLost", "reason", "manual");
    }

    /**
     * Only the room last joined can be found in this stub, unlike the SmartFox client, which looks
     * the name up among all rooms it knows.
     */
    public SFSRoom getRoomByName(String name) {
        SFSRoom room = mLastJoinedRoom;
        return room != null && room.getName().equals(name) ? room : null;
    }

    /**
     * A new manager is made on each call in this stub, where the SmartFox client keeps one manager
     * per connection.
     */
    public UserManager getUserManager() {
        return new UserManager();
    }

    public void send(IRequest request) {
        if (request instanceof LoginRequest) {
            login((LoginRequest) request);
        } else if (mMySelf == null) {
            return;
        } else if (request instanceof PublicMessageRequest) {
            PublicMessageRequest message = (PublicMessageRequest) request;
            SFSRoom room = message.room != null ? message.room : mLastJoinedRoom;
            for (SmartFox client : zone()) {
                if (room != null && client.mLastJoinedRoom == room) {
                    client.fire("publicMessage", "room", room, "sender", client.view(this), "message", message.message);
                }
            }
        } else if (request instanceof PrivateMessageRequest) {
            PrivateMessageRequest message = (PrivateMessageRequest) request;
            SmartFox recipient = clientOf(message.recipientId);
            if (recipient != null) {
                recipient.fire("privateMessage", "sender", recipient.view(this), "message", message.message);
                if (recipient != this) {
                    fire("privateMessage", "sender", mMySelf, "message", message.message);
                }
            }
        } else if (request instanceof ExtensionRequest) {
            // The game extension's stand-in sends the parameters back to the sender.
            ExtensionRequest extension = (ExtensionRequest) request;
            fire("extensionResponse", "cmd", extension.extCmd, "params", extension.params);
        }
    }

    /**
     * The server gives the user a nick_name variable equal to the login name, then joins it to
     * the room named after the zone.
     */
    private void login(LoginRequest request) {
        if (!isConnected() || request.userName == null || request.userName.isEmpty()) {
            fire("loginError", "errorMessage", isConnected() ? "Invalid user name" : "Not connected", "errorCode", isConnected() ? 3 : 1);
            return;
        }
        List<UserVariable> variables = new ArrayList<UserVariable>();
        variables.add(new UserVariable("nick_name", request.userName));
        SFSRoom room;
        synchronized (sZone) {
            mMySelf = new SFSUser(++sLastUserId, request.userName, variables, true);
            room = sRooms.get(request.zoneName);
            if (room == null) {
                room = new SFSRoom(sRooms.size() + 1, request.zoneName, "default");
                sRooms.put(request.zoneName, room);
            }
            mLastJoinedRoom = room;
            sZone.add(this);
        }
        fire("login", "user", mMySelf, "data", SFSObject.newInstance());
        fire("roomJoin", "room", room);
    }

    private static List<SmartFox> zone() {
        synchronized (sZone) {
            return new ArrayList<SmartFox>(sZone);
        }
    }

    private static SmartFox clientOf(int userId) {
        for (SmartFox client : zone()) {
            if (client.mMySelf.getId() == userId) {
                return client;
            }
        }
        return null;
    }

    /**
     * The user of owner as this client sees it: isItMe only for its own.
     */
    private SFSUser view(SmartFox owner) {
        SFSUser user = owner.mMySelf;
        return owner == this ? user : new SFSUser(user.getId(), user.getName(), user.getVariables(), false);
    }

    private void fire(String type, Object... namesAndValues) {
        Map<String, Object> arguments = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        if (!mListeners.containsKey(type)) {
            return;
        }
        for (IEventListener listener : mListeners.get(type)) {
            try {
                listener.dispatch(new BaseEvent(type, arguments));
            } catch (SFSException e) {
                e.printStackTrace();
            }
        }
    }

    public class UserManager {

        public List<User> getUserList() {
            List<User> users = new ArrayList<User>();
            for (SmartFox client : zone()) {
                users.add(view(client));
            }
            return users;
        }

        public User getUserById(int userId) {
            SmartFox client = clientOf(userId);
            return client == null ? null : view(client);
        }
    }
}
