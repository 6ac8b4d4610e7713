import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import adserver.AdServer;
import example.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host example: plays the game engine's part under Robolectric. It launches the engine's
 * launcher activity, then runs the script named by the system property {@code script}, one step a
 * line:
 * <pre>
 * call Class.method arg ...   public static method; args by the parameter types: "text", numbers,
 *                             true/false, null, activity or context, proxy (a printing listener),
 *                             file:path (bytes)
 * set Class.field value       public static field (or name.field: a field of an object)
 * new name Class arg ...      makes an object; "call name.method arg ..." calls its methods and
 *                             "@name" passes it as an argument
 * wait N                      N seconds of device time (background threads run meanwhile)
 * tap id_name                 touches the middle of the view with that id (or text, or
 *                             description) on the screen in front
 * page interface.method arg   what a page's script does: calls the interface the app gave the web
 *                             view on the screen in front
 * start Class key=value ...   starts a screen with extras: int:N, true/false, cache:path (a copy of
 *                             the file in the app's cache: its path) or text
 * content insert|query|delete uri [key=value ...]   what another app does with a content
 *                             provider (int:N values are numbers)
 * back                        presses back on the screen in front
 * </pre>
 * {@code ${name}} is replaced by the system property of that name ({@code ${adserver}}: the stand-in
 * ad server's URL) or {@code ${now}}, the time in milliseconds ({@code ${now_s}}: in seconds). Every step,
 * result, engine message, listener call and log line is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<String, Object> objects = new HashMap<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Device.setUp(RuntimeEnvironment.getApplication());
        AdServer server = new AdServer(System.getProperty("campaigns", "examples/campaigns"));
        System.setProperty("adserver", server.url());
        screens.add(Robolectric.buildActivity(UnityPlayerActivity.class).setup());
        say("started " + front().getClass().getName());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/base.txt")))) {
            line = expand(line.trim());
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            List<String> words = split(line);
            step(words.get(0), words.subList(1, words.size()));
            settle();
        }
    }

    private void step(String command, List<String> args) throws Exception {
        switch (command) {
            case "call": {
                String name = args.get(0);
                int dot = name.lastIndexOf('.');
                Object target = objects.get(name.substring(0, dot));
                Object result = call(target != null ? target.getClass() : Class.forName(name.substring(0, dot)), target,
                        name.substring(dot + 1), args.subList(1, args.size()));
                if (result != null) say("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
                break;
            }
            case "set": {
                String name = args.get(0);
                int dot = name.lastIndexOf('.');
                Object target = objects.get(name.substring(0, dot));
                Field field = (target != null ? target.getClass() : Class.forName(name.substring(0, dot))).getField(name.substring(dot + 1));
                field.set(target, convert(field.getType(), args.get(1)));
                break;
            }
            case "new":
                for (Constructor<?> constructor : Class.forName(args.get(1)).getConstructors()) {
                    Object[] values = convertAll(constructor.getParameterTypes(), args.subList(2, args.size()));
                    if (values != null) {
                        objects.put(args.get(0), constructor.newInstance(values));
                        break;
                    }
                }
                if (!objects.containsKey(args.get(0))) throw new NoSuchMethodException("new " + args.get(1));
                break;
            case "wait":
                // Frame by frame (60 a second), while background threads run in real time.
                for (long ms = (long) (Double.parseDouble(args.get(0)) * 1000); ms > 0; ms -= 16) {
                    Thread.sleep(16);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    settle();
                }
                break;
            case "tap": {
                // A finger comes after the screen's next frame has laid it out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Activity activity = front();
                int id = activity.getResources().getIdentifier(args.get(0), "id", activity.getPackageName());
                View view = id != 0 ? activity.findViewById(id) : find(activity.getWindow().getDecorView(), args.get(0));
                if (view == null) throw new IllegalStateException("no view " + args.get(0) + " on " + activity.getClass().getName());
                say("tapped " + args.get(0) + ": " + Device.touch(view));
                break;
            }
            case "page": {
                // What a page's script does: call an interface the app gave the web view in front.
                String name = args.get(0);
                WebView web = find(front().getWindow().getDecorView(), WebView.class);
                Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(name.substring(0, name.indexOf('.')));
                if (bridge == null) throw new IllegalStateException("no page interface " + name);
                call(bridge.getClass(), bridge, name.substring(name.indexOf('.') + 1), args.subList(1, args.size()));
                break;
            }
            case "start": {
                // What the engine does to open a screen: an intent with extras.
                Intent intent = new Intent(front(), Class.forName(args.get(0)));
                for (String extra : args.subList(1, args.size())) {
                    String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                    if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
                    else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                    else if (value.startsWith("cache:")) intent.putExtra(key, Device.cacheCopy(value.substring(6)));
                    else intent.putExtra(key, value);
                }
                front().startActivity(intent);
                break;
            }
            case "content": {
                // What another app does with a content provider: insert key=value ..., query, delete.
                Uri uri = Uri.parse(args.get(1));
                ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
                if (args.get(0).equals("insert")) {
                    ContentValues values = new ContentValues();
                    for (String pair : args.subList(2, args.size())) {
                        String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                        if (value.startsWith("int:")) values.put(key, Long.parseLong(value.substring(4)));
                        else values.put(key, value);
                    }
                    say("= " + resolver.insert(uri, values));
                } else if (args.get(0).equals("query")) {
                    try (Cursor rows = resolver.query(uri, null, null, null, null)) {
                        while (rows != null && rows.moveToNext()) {
                            StringBuilder row = new StringBuilder();
                            for (int i = 0; i < rows.getColumnCount(); i++) row.append(rows.getColumnName(i)).append('=').append(rows.getString(i)).append(' ');
                            say("row " + row.toString().trim());
                        }
                    }
                } else {
                    say("= " + resolver.delete(uri, null, null) + " deleted");
                }
                break;
            }
            case "back":
                front().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    private Object call(Class<?> type, Object target, String name, List<String> args) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) == (target != null)) continue;
            Object[] values = convertAll(method.getParameterTypes(), args);
            if (values == null) continue;
            method.setAccessible(true);
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
    }

    /** The words as values of the types, or null where they don't fit (another overload). */
    private Object[] convertAll(Class<?>[] types, List<String> words) throws Exception {
        if (types.length != words.size()) return null;
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < values.length; i++) values[i] = convert(types[i], words.get(i));
        } catch (IllegalArgumentException wrongOverload) {
            return null;
        }
        return values;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (label.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Object convert(Class<?> type, String word) throws Exception {
        if (word.equals("null") && !type.isPrimitive()) return null;
        if (word.startsWith("@") && type.isInstance(objects.get(word.substring(1)))) return objects.get(word.substring(1));
        if (type == JSONObject.class) return new JSONObject(word);
        if (type == String.class) return word;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.parseBoolean(word);
        }
        if (type.isAssignableFrom(Activity.class) && (word.equals("activity") || word.equals("context"))) return front();
        if (type.isAssignableFrom(Context.class) && word.equals("context")) return front();
        if (type == byte[].class && word.startsWith("file:")) return Files.readAllBytes(Paths.get(word.substring(5)));
        if (type.isEnum()) return Enum.valueOf(type.asSubclass(Enum.class), word);
        if (type.isInterface() && word.equals("proxy")) return printingProxy(type);
        throw new IllegalArgumentException(word + " is no " + type.getName());
    }

    /** A listener as the engine hands one in: it prints each call and returns an empty answer. */
    static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName() + " proxy";
            }
            say("listener " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.deepToString(args)));
            Class<?> r = method.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    /**
     * Opens the app's own screens that were started (the one in front pauses), prints the others,
     * and drops finished ones (the one below resumes).
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String own = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (own != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                if (front().getClass().getName().equals(own) && launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE) {
                    screens.get(screens.size() - 1).newIntent(intent);
                    say("to screen " + own);
                } else {
                    try {
                        Class<? extends Activity> screen = Class.forName(own).asSubclass(Activity.class);
                        screens.get(screens.size() - 1).pause();
                        screens.add(Robolectric.buildActivity(screen, intent).setup());
                        say("screen " + own);
                    } catch (ClassNotFoundException e) {
                        say("no screen " + own);
                    }
                }
            } else {
                say("intent " + intent.toUri(0));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (screens.size() > 1 && screens.get(screens.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
            closed.pause().stop().destroy();
            say("closed " + closed.get().getClass().getName());
            screens.get(screens.size() - 1).resume();
        }
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    private static String expand(String line) {
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = m.group(1).equals("now") ? String.valueOf(System.currentTimeMillis())
                    : m.group(1).equals("now_s") ? String.valueOf(System.currentTimeMillis() / 1000) : System.getProperty(m.group(1), "");
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    /** Words split at blanks; "double quotes" keep blanks, \" and \\ escape inside them. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
            } else if (c == '"') {
                if (word == null) word = new StringBuilder();
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }

    static void say(String text) {
        System.out.println("[host] " + text);
    }
}
