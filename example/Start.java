// The start: launches MainActivity under Robolectric as Android would, lets the user allow the
// permissions it asks for, runs UnityCallUtils.init as the game's scripts do, then plays the
// scripts' part: it reads one call a line from standard input and shows what comes back.
//   pkg.Class.method arg ...            a static method, or an instance method on getInstance()
//   pkg.Class.field.method arg ...      an instance method on a static field
//   intent <uri>                        a VIEW intent for the link, delivered to MainActivity
// The last argument takes the rest of the line (so a JSON argument may hold spaces); "" is an
// empty string and a String[] is written a,b,c.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.evlavia.mj.gyzj.MainActivity;
import com.evlavia.mj.gyzj.UnityCallUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the single test through JUnit so that RobolectricTestRunner builds the Android
     * environment first. It prints the trace of each failure and exits with 0 only when the run
     * succeeded, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Set at the start of run and read by settle, which needs the package name and the record of
     * started activities.
     */
    private Application app;
    /**
     * How many toasts settle has already reported. Only a rise in the shown count prints, and then
     * only the latest text, so several toasts shown by one call print once.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, so whatever MainActivity asks
        // for at launch has happened before the next line.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Null when the launch asked for nothing; both the later printing and the permission
        // result are skipped in that case.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("permissions asked (" + asked.requestCode + "): " + Arrays.toString(asked.requestedPermissions));
        }
        // Every permission in the manifest is granted, not only the ones the launch asked for, so
        // later calls find them allowed too.
        String[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(declared);
        System.out.println("permissions allowed: " + Arrays.toString(declared));
        // Drops anything started during launch, so settle opens only what the permission result
        // and later calls start.
        shadowOf(app).clearNextStartedActivities();
        if (asked != null) {
            // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each
            // asked permission is reported as allowed.
            main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        UnityCallUtils.init(UnityPlayer.currentActivity);
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed, so an input
            // script can hold comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("intent ")) {
                    // substring(7) drops the seven characters of "intent "; newIntent hands the
                    // VIEW intent to the running MainActivity as a relaunch by link would.
                    main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(7).trim())));
                } else {
                    System.out.println("returned: " + call(line));
                }
            } catch (Exception e) {
                // Reflective calls wrap what the method throws in an InvocationTargetException, so
                // its cause is shown; errors raised here, such as a NumberFormatException from
                // convert, have no cause and are shown themselves.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            // Runs after every line, failed ones included, so posted work, started activities and
            // toasts from that call are shown before the next line is read.
            settle();
        }
    }

    /**
     * Resolves a dotted call and invokes it by reflection. The first word is the path, everything
     * after the first run of spaces is the argument text.
     */
    private static Object call(String line) throws Exception {
        String[] head = line.split("\\s+", 2);
        String[] names = head[0].split("\\.");
        Class<?> cls = null;
        int at = names.length - 1;
        // Tries prefixes from longest to a single name. For a.b.C.f.m the prefix a.b.C.f fails,
        // then a.b.C loads; the loop's decrement leaves at on the index of C, so at+1 is the first
        // field name.
        for (; at > 0 && cls == null; at--) {
            try {
                cls = Class.forName(String.join(".", Arrays.copyOfRange(names, 0, at)));
            } catch (ClassNotFoundException e) {
                // a shorter prefix may name the class
            }
        }
        if (cls == null) {
            throw new ClassNotFoundException(head[0]);
        }
        Object target = null;
        for (int i = at + 1; i < names.length - 1; i++) {
            // Only public fields are found. The first field is static (target is still null), each
            // later one is read from the object before it, and its runtime class decides where the
            // next name is looked up.
            target = cls.getField(names[i]).get(target);
            cls = target.getClass();
        }
        String rest = head.length > 1 ? head[1] : "";
        // getMethods lists public methods, inherited ones too, in no set order; the first with the
        // right name and argument count is used, so same-count overloads are picked arbitrarily.
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(names[names.length - 1])) {
                continue;
            }
            // The limit makes the last word take the rest of the line: "a b c d" against two
            // parameters gives "a" and "b c d". A method without parameters matches whatever text
            // follows, which is then ignored.
            String[] words = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
            if (words.length != types.length && !(types.length == 1 && rest.isEmpty())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A single parameter gets the whole argument text, so a JSON object with spaces
                // reaches it intact.
                values[i] = convert(types.length == 1 ? rest : words[i], types[i]);
            }
            if (target == null && !Modifier.isStatic(method.getModifiers())) {
                // An instance method reached without a field path runs on the object returned by
                // the class's public static getInstance.
                target = cls.getMethod("getInstance").invoke(null);
            }
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(head[0] + " with those arguments");
    }

    /**
     * The two quote characters "" stand for an empty string, since an empty word cannot be typed.
     * Any type not listed receives the word as a String, which invoke accepts only where the
     * parameter can hold a String.
     */
    private static Object convert(String word, Class<?> type) {
        if (word.equals("\"\"")) {
            word = "";
        }
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == boolean.class) {
            // parseBoolean gives true only for "true" in any case; every other word, a typo too,
            // becomes false.
            return Boolean.parseBoolean(word);
        } else if (type == String[].class) {
            // "a,b,c" becomes three elements; String.split drops trailing empty strings, so "a,b,"
            // gives two.
            return word.isEmpty() ? new String[0] : word.split(",");
        }
        return word;
    }

    /** Runs posted messages, then shows the toasts and opens this app's activities that were started. */
    private void settle() throws Exception {
        // Runs the tasks posted to the main thread so their activity starts and toasts exist
        // before they are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started);
            // Only components of this app are built and opened; other intents, such as a system
            // settings screen, are printed and left alone.
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(cls, started).setup();
                System.out.println("opened: " + cls.getSimpleName());
            }
            // The opened activity may post work or start yet another activity, so the looper is
            // run again before the next started intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
