package com.belbevo.plicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbevo.plicker.activities.MainActivity;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.utils.PreferenceService;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (a launcher, not a test): boots MainActivity as a signed-in user of the type given by
 * -Dstart.user (teacher by default), seeded from start/sample.json and pointed at the school-server
 * stand-in on 127.0.0.1; prints the texts the dashboard shows and writes target/start-USER.png
 * (in -Dbuild.dir when given).
 *     mvn -B -q test -Dtest=Start -Dstart.user=teacher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "teacher");
        SchoolServer server = Seed.serve(RuntimeEnvironment.getApplication(), user);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView grid = activity.findViewById(R.id.recyclerView);
            final Spinner vehicles = activity.findViewById(R.id.spn_vehicle_name);
            final ImageView photo = activity.findViewById(R.id.iv_userImage);
            final boolean transport = user.equals("transport_incharge");
            final boolean badge = !transport && !user.equals("alumni");
            // Loaded: the database rows are in (this row comes after the dashboard's own), and the
            // trip panel's spinners or the circulars' badge count came from the server, and Glide
            // has done loading the user's photo.
            final boolean[] rows = {false};
            DatabaseOperations.performOperation((list, type) -> rows[0] = true, R.string.getUser, "");
            Seed.idleUntil(() -> rows[0] && (transport ? vehicles.getAdapter() != null
                    : !badge || PreferenceService.getInstance().getString("BadgeCount0") != null)
                    && !((Request) photo.getTag()).isRunning());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the delayed transport load

            View decor = activity.getWindow().getDecorView();
            System.out.println("== Start: " + user + " ==");
            printTexts(decor);
            RecyclerView.Adapter adapter = grid.getAdapter();
            if (grid.isShown() && adapter != null) {
                System.out.println("Dashboard items (" + adapter.getItemCount() + "):");
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    TextView name = holder.itemView.findViewById(R.id.tv_dashboardName);
                    TextView count = holder.itemView.findViewById(R.id.tv_dashboardBadge);
                    System.out.println("  [" + name.getText() + "]"
                            + (count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : ""));
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("build.dir", "target"), "start-" + user + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The shown texts of the view tree, outside the grid (its items are listed from the adapter). */
    private static void printTexts(View view) {
        if (!view.isShown() || view instanceof RecyclerView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
