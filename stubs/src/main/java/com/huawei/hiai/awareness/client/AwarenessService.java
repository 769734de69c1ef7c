/*
 * Stand-in for the maker's context-awareness service, which runs on the device outside the app:
 * it keeps the registered fences, the subscriptions, the snapshots and the records reported to
 * it, fires the fences that a state change meets, and answers queries from what it keeps.
 * A test or the start command reports state changes and snapshot data through it.
 */
package com.huawei.hiai.awareness.client;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process awareness service.
 */
public final class AwarenessService {
    private static final String TAG = "AwarenessService";

    /**
     * Answer code of a snapshot that is kept.
     */
    public static final int CODE_SUCCESS = 10000;

    /**
     * Answer code of a snapshot that nothing has reported.
     */
    public static final int CODE_NO_DATA = 10001;

    private static final List<Registration> FENCES = new ArrayList<>();

    private static final List<AwarenessEnvelope> COMMANDS = new ArrayList<>();

    private static final Map<Integer, byte[]> SNAPSHOTS = new HashMap<>();

    private static final Map<String, String> RECORDS = new HashMap<>();

    private AwarenessService() {
    }

    /**
     * A state change of a kind, with its values (such as "state" and "address"). Each kept fence
     * of that kind whose arguments agree with every value of the same key fires with state 1.
     *
     * @param type the kind of state change, the name of the fences it concerns
     * @param values the values of the change
     * @return how many fences fired
     */
    public static int changeState(String type, Bundle values) {
        List<Registration> met = new ArrayList<>();
        synchronized (AwarenessService.class) {
            for (Registration registration : FENCES) {
                if (TextUtils.equals(type, registration.fence.getName())
                        && meets(registration.fence.getArgs(), values)) {
                    met.add(registration);
                }
            }
        }
        for (Registration registration : met) {
            registration.fire(registration.fence.withState(1, values));
        }
        return met.size();
    }

    /**
     * Keeps the content of a snapshot, answered to snapshot queries of that Data-ID.
     *
     * @param dataId the Data-ID
     * @param content the content
     */
    public static synchronized void putSnapshot(int dataId, byte[] content) {
        SNAPSHOTS.put(dataId, content);
    }

    /**
     * Keeps a record reported by a client, answered to record queries of that name.
     *
     * @param name the record name
     * @param content the record content
     */
    public static synchronized void keepRecord(String name, String content) {
        RECORDS.put(name, content);
    }

    /**
     * The commands (subscriptions) received.
     *
     * @return a copy of the list
     */
    public static synchronized List<AwarenessEnvelope> getCommands() {
        return new ArrayList<>(COMMANDS);
    }

    private static boolean meets(Bundle args, Bundle values) {
        if (values == null) {
            return true;
        }
        for (String key : values.keySet()) {
            if (!args.containsKey(key)) {
                continue;
            }
            Object wanted = args.get(key);
            String value = String.valueOf(values.get(key));
            boolean ok = wanted instanceof String[]
                    ? Arrays.asList((String[]) wanted).contains(value)
                    : TextUtils.equals(String.valueOf(wanted), value);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    static AwarenessResult handle(Context context, AwarenessRequest request) {
        switch (request.kind) {
            case REGISTER_FENCE:
                return register(context, request);
            case UNREGISTER_FENCE:
                return unregister(request);
            case COMMAND:
                synchronized (AwarenessService.class) {
                    COMMANDS.add(request.command);
                }
                return new AwarenessResult(request.command != null, "command");
            case SNAPSHOT:
                return answerSnapshot(request);
            default:
                return answerQuery(request);
        }
    }

    private static synchronized AwarenessResult register(Context context, AwarenessRequest request) {
        if (request.fence == null) {
            return new AwarenessResult(false, "no fence");
        }
        removeFences(request.fence, request.fence.getIdentifier());
        Context appContext = context == null ? null : context.getApplicationContext();
        FENCES.add(new Registration(request, appContext == null ? context : appContext));
        return new AwarenessResult(true, "registered " + request.fence.getName());
    }

    private static synchronized AwarenessResult unregister(AwarenessRequest request) {
        int removed = removeFences(request.fence, request.identifier);
        return new AwarenessResult(removed > 0, "unregistered " + removed);
    }

    private static int removeFences(AwarenessFence fence, String identifier) {
        int before = FENCES.size();
        FENCES.removeIf(registration -> registration.fence == fence
                || (!TextUtils.isEmpty(identifier)
                && TextUtils.equals(identifier, registration.fence.getIdentifier())));
        return before - FENCES.size();
    }

    private static AwarenessResult answerSnapshot(AwarenessRequest request) {
        if (request.snapshot == null) {
            return new AwarenessResult(false, "no snapshot");
        }
        Bundle asked = request.snapshot.getArgs();
        int dataId = asked.getInt("Data-ID");
        byte[] content;
        synchronized (AwarenessService.class) {
            content = SNAPSHOTS.get(dataId);
        }
        AwarenessEnvelope answer = AwarenessEnvelope.create("snapshot");
        answer.getArgs().putAll(asked);
        answer.putArg("Code", content == null ? CODE_NO_DATA : CODE_SUCCESS);
        answer.getArgs().putByteArray("Content", content);
        deliver(request.receiver, answer);
        return new AwarenessResult(true, "snapshot " + dataId);
    }

    private static AwarenessResult answerQuery(AwarenessRequest request) {
        if (request.query == null) {
            return new AwarenessResult(false, "no query");
        }
        String record = request.query.getArgs().getString("record");
        String content;
        synchronized (AwarenessService.class) {
            content = RECORDS.get(record);
        }
        AwarenessEnvelope answer = AwarenessEnvelope.create(request.queryName);
        answer.getArgs().putString("Content", content);
        deliver(request.receiver, answer);
        return new AwarenessResult(true, "query " + record);
    }

    private static void deliver(OnEnvelopeReceiver receiver, AwarenessEnvelope envelope) {
        if (receiver == null) {
            return;
        }
        try {
            receiver.onReceive(envelope);
        } catch (RemoteException e) {
            Log.w(TAG, "receiver failed");
        }
    }

    /**
     * A kept fence with where its events go.
     */
    private static final class Registration {
        private final AwarenessFence fence;

        private final PendingIntent pendingIntent;

        private final String action;

        private final OnEnvelopeReceiver receiver;

        private final Context context;

        Registration(AwarenessRequest request, Context context) {
            this.fence = request.fence;
            this.pendingIntent = request.pendingIntent;
            this.action = request.action;
            this.receiver = request.receiver;
            this.context = context;
        }

        void fire(AwarenessFence fired) {
            if (receiver != null) {
                deliver(receiver, fired);
            }
            if (pendingIntent != null) {
                try {
                    pendingIntent.send(context, 0, fired.writeTo(new Intent()));
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "fence intent canceled");
                }
            }
            if (action != null && context != null) {
                context.startService(fired.writeTo(new Intent(action).setPackage(context.getPackageName())));
            }
        }
    }
}
