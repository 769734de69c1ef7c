package com.huawei.draleria.externalapps.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.os.Binder;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's media-session service (the system server's part of MediaSession), which the host,
 * Robolectric, does not run: its sessions and controllers talk to nothing. Here a session that an app creates gets a
 * record that keeps what the session publishes (metadata, playback state, queue, extras) and hands it on to the
 * session's controllers, and a controller's transport controls, media keys and custom actions reach the session's
 * callback, as across the system's binders. A session that turns active is listed among the system's active sessions
 * (Robolectric's ShadowMediaSessionManager), whose listeners are told. Tests take it with
 * {@code @Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})}; Controller
 * lets MediaController run its own code over the record instead of Robolectric's detached shadow.
 */
public final class SystemMediaSessions {
    private SystemMediaSessions() {
    }

    /** MediaSessionManager whose system service is the stand-in. */
    @Implements(MediaSessionManager.class)
    public static class Service extends ShadowMediaSessionManager {
        @RealObject
        private MediaSessionManager manager;

        @Override
        @Implementation
        protected void __constructor__(Context context) {
            super.__constructor__(context);
            ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, (method, args) ->
                    "createSession".equals(method.getName())
                            ? new Record((String) args[0], (ISessionCallback) args[1], (String) args[2]).session
                            : null));
        }
    }

    /** MediaController as the framework writes it. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if ("asBinder".equals(method.getName())) {
                return binder;
            }
            if (method.getDeclaringClass() == Object.class) {
                return "equals".equals(method.getName()) ? proxy == args[0]
                        : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : type.getName();
            }
            Object result = handler.handle(method, args);
            if (result == null && method.getReturnType().isPrimitive()) {
                return method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == long.class ? Long.valueOf(0) : Integer.valueOf(0);
            }
            return result;
        });
    }

    /** One session as the system keeps it. */
    private static final class Record {
        private final String packageName;
        private final String tag;
        private final ISessionCallback sessionCallback;
        private final Map<String, Object> state = new ConcurrentHashMap<>();
        private final List<ISessionControllerCallback> controllers = new CopyOnWriteArrayList<>();
        private final ISessionController controller = proxy(ISessionController.class, this::onController);
        private final ISession session = proxy(ISession.class, this::onSession);
        private boolean listed;

        Record(String packageName, ISessionCallback sessionCallback, String tag) {
            this.packageName = packageName;
            this.sessionCallback = sessionCallback;
            this.tag = tag;
        }

        private Object onSession(Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setActive":
                    if ((boolean) args[0] && !listed) {
                        listed = true;
                        Context app = RuntimeEnvironment.getApplication();
                        ShadowMediaSessionManager manager = Shadow.extract(app.getSystemService(MediaSessionManager.class));
                        manager.addController(new MediaController(app, new MediaSession.Token(Process.myUid(), controller)));
                    }
                    return null;
                case "setMetadata":
                    return publish("Metadata", args[0]);
                case "setPlaybackState":
                    return publish("PlaybackState", args[0]);
                case "setExtras":
                    return publish("Extras", args[0]);
                case "setQueueTitle":
                    return publish("QueueTitle", args[0]);
                case "resetQueue":
                    state.remove("Queue");
                    return null;
                case "getBinderForSetQueue":
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class,
                            queue -> publish("Queue", new ParceledListSlice<>(queue)));
                case "sendEvent":
                    for (ISessionControllerCallback callback : controllers) {
                        callback.onEvent((String) args[0], (android.os.Bundle) args[1]);
                    }
                    return null;
                case "destroySession":
                    for (ISessionControllerCallback callback : controllers) {
                        callback.onSessionDestroyed();
                    }
                    return null;
                default:
                    return null;
            }
        }

        /** Keeps a published value and tells the controllers, e.g. setPlaybackState as onPlaybackStateChanged. */
        private Object publish(String what, Object value) {
            if (value == null) {
                state.remove(what);
            } else {
                state.put(what, value);
            }
            try {
                Method changed = ISessionControllerCallback.class.getMethod("on" + what + "Changed",
                        ISessionController.class.getMethod("get" + what).getReturnType());
                for (ISessionControllerCallback callback : controllers) {
                    changed.invoke(callback, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        private Object onController(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "registerCallback":
                    controllers.add((ISessionControllerCallback) args[1]);
                    return null;
                case "unregisterCallback":
                    controllers.removeIf(callback -> callback.asBinder() == ((ISessionControllerCallback) args[0]).asBinder());
                    return null;
                case "getPackageName":
                    return packageName;
                case "getTag":
                    return tag;
                case "sendMediaButton":
                    sessionCallback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default:
                    break;
            }
            if (name.startsWith("get")) {
                return state.get(name.substring(3));
            }
            // A transport control: play(package) reaches the session as onPlay(package, pid, uid),
            // sendCustomAction(package, ...) as onCustomAction(package, pid, uid, ...), and so on.
            String verb = name.startsWith("send") ? name.substring(4) : name;
            String callbackName = "skipToQueueItem".equals(name) ? "onSkipToTrack"
                    : "on" + Character.toUpperCase(verb.charAt(0)) + verb.substring(1);
            for (Method target : ISessionCallback.class.getMethods()) {
                if (target.getName().equals(callbackName) && target.getParameterCount() == args.length + 2) {
                    Object[] callArgs = new Object[args.length + 2];
                    callArgs[0] = args[0];
                    callArgs[1] = Process.myPid();
                    callArgs[2] = Process.myUid();
                    System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                    target.invoke(sessionCallback, callArgs);
                }
            }
            return null;
        }
    }
}
