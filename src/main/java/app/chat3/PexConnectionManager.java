/*
 * Holds, in static fields, one PEX client connection with its state, session credentials and
 * reconnect back-off. connect() builds connect parameters from stored preferences and opens a wss
 * connection to the stored server url plus "/pconnect", registering a ConnectionListener on the
 * first call. The listener moves the shared state on connect and disconnect, and it routes each
 * data frame by its mtype to the ChatEventHandler. The mtype 0 frame stores the session id and
 * key, which reconnectSession later reuses. After an unforced disconnect, a Timer chain retries
 * with growing delays until a connect, resume or reconnect frame cancels it. forceDisconnect, set
 * by hold, disconnect and a server force-disconnect frame, stops that chain from starting.
 */
package app.chat3;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pex.PexClient;
import pex.PexListener;
import pex.PexMessage;

import connect.ConnectParams;

import app.json.JsonParser;

import app.helpers.ChatUtils;
import app.helpers.SdkState;

import app.chat2.AppContext;

import app.messaging.ChatHistory;

import app.chat4.AppPrefs;

public class PexConnectionManager {

  public enum ConnectionState {
    CONNECTING,
    DISCONNECTED,
    RECONNECT,
    CONNECTED
  }

  public static ChatEventHandler eventHandler = new ChatEventHandler();
  /**
   * Starts DISCONNECTED; connect() starts a new connection only from DISCONNECTED, or from
   * RECONNECT, which it first drops to DISCONNECTED.
   */
  public static ConnectionState state = ConnectionState.DISCONNECTED;
  public static Timer reconnectTimer;
  public static int reconnectAttempts = 0;
  /**
   * While true, onDisconnect neither moves to RECONNECT nor schedules a retry.
   */
  public static boolean forceDisconnect = false;
  public static String sessionId = null;
  public static String sessionKey = null;
  public static boolean reconnecting = false;
  public static PexClient pexClient;
  /**
   * Indexed by reconnectAttempts, which stops at 4, so retries wait 5 s, 15 s, 30 s, 60 s, then 15
   * min for every later try.
   */
  public static List<Long> reconnectDelays = Arrays.asList(5000L, 15000L, 30000L, 60000L, 15 * 60000L);
  /**
   * Sent as the x-pex-bw header value when connecting.
   */
  public static final Long maxBandwidth = 2097152L;

  public static ChatEventHandler getEventHandler() {
    return eventHandler;
  }

  public static ConnectionState getConnectionState() {
    return state;
  }

  public static String getServerUrl() {
    if (AppPrefs.getPreferences() != null) {
      return "wss://" + AppPrefs.getPreferences().getString("wms_server_url", "");
    }
    return null;
  }
  
  /**
   * Cancelling the timer first also sets forceDisconnect, so a disconnect while held does not
   * schedule reconnects.
   */
  public static void hold() {
    cancelReconnectTimer();
    if (state == ConnectionState.CONNECTED) {
      try {
        pexClient.hold();
        ChatUtils.log("PEX | HOLD");
      } catch (Exception e) {
        Log.e(AppPrefs.getLogTag(), e.toString());
      }
    }
  }

  /**
   * Like hold, this goes through cancelReconnectTimer, so it also sets forceDisconnect and resets
   * the attempt count.
   */
  public static void pauseReconnect() {
    cancelReconnectTimer();
  }

  /**
   * Returns false when there is no client yet or when the query throws.
   */
  public static boolean isOnHold() {
    try {
      if (pexClient != null && pexClient.isOnHold()) {
        return true;
      }
    } catch (Exception e) {
      ChatUtils.logException(e);
    }
    return false;
  }

  /**
   * Messages are dropped without notice when not CONNECTED; send errors are only logged.
   */
  public static void sendMessage(PexMessage msg) {
    if (state == ConnectionState.CONNECTED) {
      try {
        pexClient.send(msg);
      } catch (Exception e) {
        ChatUtils.logException(e);
      }
    }
  }

  /**
   * In any state but DISCONNECTED, clears forceDisconnect so a later drop can schedule reconnects
   * again.
   */
  public static void resumeConnection() {
    try {
      if (!(state == ConnectionState.DISCONNECTED)) {
        forceDisconnect = false;
        pexClient.resume();
        ChatUtils.log("PEX | RESUME");
      }
    } catch (Exception e) {
      Log.e(AppPrefs.getLogTag(), e.toString());
    }
  }

  /**
   * A cancelled Timer cannot be reused, which is why scheduleReconnect always creates a new one;
   * the attempt reset makes the next back-off start at 5 s.
   */
  public static void cancelReconnectTimer() {
    forceDisconnect = true;
    if (reconnectTimer != null) {
      reconnectTimer.cancel();
      reconnectTimer.purge();
    }
    reconnectAttempts = 0;
  }

  /**
   * Uses the session id and key stored from the last mtype 0 frame.
   */
  public static void reconnectSession() {
    try {
      pexClient.reconnect(sessionId, sessionKey);
      ChatUtils.log("PEX | RECONNECT");
    } catch (Exception e) {
      ChatUtils.logException(e);
    }
  }

  public static class ConnectionListener implements PexListener {
    @Override
    public void onConnect() {
      // Resetting attempts to 0 means a later drop starts the back-off again at 5 s.
      getEventHandler().connected = true;
      setState(ConnectionState.CONNECTED);
      setReconnecting(false);
      if (getReconnectTimer() != null) {
        getReconnectTimer().cancel();
        getReconnectTimer().purge();
      }
      setReconnectAttempts(0);
      ChatUtils.log("PEX | CONNECT");
    }

    @Override
    public void onPing() {
      // No implementation
    }

    @Override
    public void onData(Hashtable table) {
      ChatUtils.log("PEX | Data: " + JsonParser.toJson(table)); // No I18N
      // Each frame must carry mtype; its string form is parsed as an int and picks the branch
      // below.
      int mType = Integer.parseInt((table.get("mtype")).toString());
      if (mType == 0) {
        // Session details sent by the server after connecting
        Hashtable msg = (Hashtable) table.get("msg");
        // "xa" is the session key and "sid" the session id, which reconnectSession passes back to
        // the client.
        setSessionKey((String) msg.get("xa"));
        setSessionId((String) msg.get("sid"));
        SharedPreferences pref = AppPrefs.getPreferences();
        SharedPreferences.Editor edit;
        edit = pref.edit();
        if (pref.contains("sid")) {
          edit.remove("sid");
        }
        String sTime = null;
        if (msg.containsKey("t")) {
          sTime =(String) msg.get("t");
        }
        if(sTime!=null && sTime.trim().length()>0) {
          // Stores local time minus the server's "t" as a string, for example a local 1000500 and
          // a t of 1000000 give "500".
          edit.putString("stime", String.valueOf(Long.valueOf(System.currentTimeMillis()-Long.valueOf(sTime))));
        }
        edit.putString("sid", getSessionId());
        // The frame must carry zuid, stored as wmsid.
        edit.putString("wmsid", msg.get("zuid").toString());
        edit.apply();
        
        String embeduname = (String) msg.get("accesskey");
        String screenName = (String) msg.get("screenname");
        edit = pref.edit();
        edit.putString("screenname", screenName);
        edit.putString("embeduname", embeduname);
        edit.apply();
        // Queued requests are resent once the session exists, before the event handler hears of
        // the new session.
        for (Hashtable request : SdkState.getPendingMessages()) {
          ChatHistory.sendPendingMessage(request);
        }
        getEventHandler().onSessionStarted();
      } else if (mType == -3) {
        // mtype -3 (resumed) and -4 (reconnected) reset the connection state and back-off alike
        // and differ only in the handler callback.
        setState(ConnectionState.CONNECTED);
        setReconnecting(false);
        if (getReconnectTimer() != null) {
          getReconnectTimer().cancel();
          getReconnectTimer().purge();
        }
        setReconnectAttempts(0);
        getEventHandler().onResumed();
      } else if (mType == -4) {
        setState(ConnectionState.CONNECTED);
        setReconnecting(false);
        if (getReconnectTimer() != null) {
          getReconnectTimer().cancel();
          getReconnectTimer().purge();
        }
        setReconnectAttempts(0);
        getEventHandler().onReconnected();
      } else if (mType == -5) {
        ChatUtils.log("PEX | forceDisconnect");
        // A server-forced disconnect sets forceDisconnect so the onDisconnect that follows
        // schedules no retry; the state is left unchanged here.
        setForceDisconnect(true);
        if (getReconnectTimer() != null) {
          getReconnectTimer().cancel();
          getReconnectTimer().purge();
        }
        setReconnectAttempts(0);
        getEventHandler().onDisconnected();
      } else if (mType == 2) {
        Hashtable msg = (Hashtable) table.get("msg");
        getEventHandler().onChatMessage(msg);
      } else if (mType == 12) {
        Hashtable msg = (Hashtable) table.get("msg");
        getEventHandler().onMessageType12(msg);
      } else if (mType == 20) {
        Hashtable msg = (Hashtable) table.get("msg");
        getEventHandler().onMessageType20(msg);
      } else if (mType == 104) {
        Hashtable msg = (Hashtable) table.get("msg");
        getEventHandler().onMessageType104(msg);
      } else if (mType == 105) {
        Hashtable msg = (Hashtable) table.get("msg");
        getEventHandler().onMessageType105(msg);
      }
      else {
        // mtype 110 is cast to a table whatever it holds; other unknown types are forwarded only
        // when msg is a table and dropped otherwise.
        Object msg = table.get("msg");
        if (mType == 110) {
          Hashtable requestBody = (Hashtable) msg;
          getEventHandler().onMessageType110(requestBody);
        }
        else if (msg instanceof Hashtable) {
          getEventHandler().onOtherMessage(mType, (Hashtable) msg);
        }
      }
    }

    /**
     * Handles disconnection of a client and reinstate it if possible.
     */
    @Override
    public void onDisconnect() {
      // The state passes through DISCONNECTED and then becomes RECONNECT unless forced, so a later
      // connect() knows to drop the pending back-off and start afresh.
      setState(ConnectionState.DISCONNECTED);
      ChatUtils.log("PEX | DISCONNECTED isForceDisconnect: " + isForceDisconnect()
          + ", isReconnect: " + isReconnecting() + ", isHold: " + isOnHold()); // No I18N
      getEventHandler().onDisconnected();
      try {
        if (!isForceDisconnect()) {
          setState(ConnectionState.RECONNECT);
        }
        // The reconnecting flag lets only one retry chain start; onConnect, frames -3 and -4 and
        // connect() clear it.
        if (!isReconnecting() && !isForceDisconnect() && !getPexClient().isOnHold()) {
          setReconnecting(true);
          scheduleReconnect();
        }
      } catch (Exception e) {
        ChatUtils.logException(e);
      }
    }

    /**
     * Schedules a reconnect attempt after the current back-off delay; the attempt
     * schedules the next one while the client is not connected.
     */
    public final void scheduleReconnect() {
      if (getReconnectTimer() != null) {
        getReconnectTimer().cancel();
        getReconnectTimer().purge();
      }
      setReconnectTimer(new Timer());
      getReconnectTimer().schedule(new TimerTask() {
        @Override
        public void run() {
          // Trace: the first firing raises attempts from 0 to 1 and schedules the next at 15 s; at
          // 4 the count stays, so later retries keep the 15 min delay.
          if (getReconnectAttempts() < 4) {
            incrementReconnectAttempts();
          }
          // The next attempt is scheduled before this one is sent, so onConnect or mType -3/-4
          // cancel that timer (and reset the attempts) when the session comes back.
          if (getConnectionState() != ConnectionState.CONNECTED) {
            retryIfDisconnected(ConnectionListener.this);
          }
          // Each firing asks the client to reconnect with the stored session, whatever the state
          // read above.
          PexConnectionManager.reconnect();
        }
      }, (Long) getReconnectDelays().get(getReconnectAttempts()));
    }

    /**
     * Schedules another reconnect attempt on the given listener.
     */
    public static void retryIfDisconnected(final ConnectionListener connectionListener) {
      connectionListener.scheduleReconnect();
    }
  }

  public static void reconnect() {
    reconnectSession();
  }

  /**
   * Like the other setters here, returns the value just assigned.
   */
  public static ConnectionState setState(ConnectionState state) {
    return PexConnectionManager.state = state;
  }

  public static List getReconnectDelays() {
    return reconnectDelays;
  }

  public static boolean isReconnecting() {
    return reconnecting;
  }

  public static Timer setReconnectTimer(Timer reconnectTimer) {
    return PexConnectionManager.reconnectTimer = reconnectTimer;
  }

  public static Timer getReconnectTimer() {
    return reconnectTimer;
  }

  public static int getReconnectAttempts() {
    return reconnectAttempts;
  }

  public static int incrementReconnectAttempts() {
    // Post-increment returns the count before the increase, for example 2 when it becomes 3.
    return reconnectAttempts++;
  }

  public static int setReconnectAttempts(int reconnectAttempts) {
    return PexConnectionManager.reconnectAttempts = reconnectAttempts;
  }

  public static boolean setForceDisconnect(boolean forceDisconnect) {
    return PexConnectionManager.forceDisconnect = forceDisconnect;
  }

  public static String setSessionId(String sessionId) {
    return PexConnectionManager.sessionId = sessionId;
  }

  public static String setSessionKey(String sessionKey) {
    return PexConnectionManager.sessionKey = sessionKey;
  }

  public static boolean setReconnecting(boolean reconnecting) {
    return PexConnectionManager.reconnecting = reconnecting;
  }

  public static boolean isForceDisconnect() {
    return forceDisconnect;
  }

  public static String getSessionId() {
    return sessionId;
  }

  public static PexClient getPexClient() {
    return pexClient;
  }

  /**
   * Clears only the in-memory session and the system properties; the stored preferences keep their
   * sid.
   */
  public static void clearSession() {
    sessionId = null;
    sessionKey = null;
    System.clearProperty("sid");
    System.clearProperty("xa");
    System.clearProperty("insid");
    System.clearProperty("pnskey");
  }

  /**
   * Creates the client and listener only once, and only from DISCONNECTED, with a stored annonid,
   * does it start a new connection.
   */
  public static void connect() {
    if (pexClient == null) {
      pexClient  = PexClient.getInstance();
      pexClient.setListener(new ConnectionListener());
    }
    if (reconnectTimer == null) {
      reconnectTimer = new Timer();
    }
    // While held, returns without changing any state.
    if (isOnHold()) {
      return;
    }
    // A connect already under way is not restarted; only forceDisconnect is cleared, so its later
    // drop can retry.
    if (state == ConnectionState.CONNECTING) {
      forceDisconnect = false;
    }
    // Cancels any pending back-off and drops to DISCONNECTED so that a fresh connection is made
    // below in place of a session reconnect.
    if (state == ConnectionState.RECONNECT) {
      reconnecting = false;
      if (reconnectTimer != null) {
        reconnectTimer.cancel();
        reconnectTimer.purge();
      }
      reconnectAttempts = 0;
      state = ConnectionState.DISCONNECTED;
    }
    SharedPreferences preferences = AppPrefs.getPreferences();
    System.setProperty("enablelog", "false");
    if (preferences != null
        && state == ConnectionState.DISCONNECTED
        && preferences.contains("annonid")) {

      // CONNECTING is set before connecting, so repeated calls skip the block until the connect
      // succeeds or fails.
      state = ConnectionState.CONNECTING;
      reconnecting = false;
      forceDisconnect = false;
      String annonId = preferences.getString("annonid", null);
      System.setProperty("pex.prd", "LD");
      System.setProperty("pex.config", "15");
      HashMap<String, String> headers = new HashMap<String, String>();
      headers.put("X-Pex-Agent", AppPrefs.getPexAgent());
      headers.put("x-pex-bw", String.valueOf(maxBandwidth));
      headers.put("x-appkey", ChatUtils.getAppKey());
      // insid and pnskey reach the client through system properties, which clearSession removes.
      if (preferences.contains("insid")) {
        System.setProperty("insid", preferences.getString("insid", null));
      }
      if (preferences.contains("pnskey")) {
        System.setProperty("pnskey", preferences.getString("pnskey", null));
      }
      ConnectParams connectParams = new ConnectParams(ChatUtils.getAccessKey());
      connectParams.setBundleId(AppContext.getInstance().getContext().getPackageName());
      connectParams.setDeviceId(AppPrefs.getDeviceId());
      connectParams.setAnnonId(annonId);
      connectParams.setName(ChatUtils.getVisitorName());
      pexClient.setKeepAliveInterval(60);

      try {
        // With no stored server url, or a connect call that throws, the state goes back to
        // DISCONNECTED so a later connect() can try again.
        if(getServerUrl() != null && !getServerUrl().equalsIgnoreCase("wss://")) {
          pexClient.connect(getServerUrl() + "/pconnect", connectParams, headers);
          ChatUtils.log("PEX | PCONNECT INIT");
        } else {
          state = ConnectionState.DISCONNECTED;
        }
      } catch (Exception e) {
        state = ConnectionState.DISCONNECTED;
        ChatUtils.logException(e);
      }
    }
  }

  /**
   * cancelReconnectTimer sets forceDisconnect, so the onDisconnect this triggers schedules no
   * retry; the state is set to DISCONNECTED before the client disconnects.
   */
  public static void disconnect() {
    cancelReconnectTimer();
    try {
      if (pexClient != null) {
        state = ConnectionState.DISCONNECTED;
        pexClient.disconnect();
      }
    } catch (Exception e) {
      ChatUtils.logException(e);
    }
  }
}
