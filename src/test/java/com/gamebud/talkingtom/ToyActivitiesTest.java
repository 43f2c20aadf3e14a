/*
 * Launches the dashboard for an online toy and checks that taps and touches reach the toy object,
 * the server and the stored values. DashboardSupport's helpers tap views, send raw touches, find
 * views of a type and read stored values. There are tests for the soundboard, stories, profile age
 * and time zone, and the volume bar; the time-zone test also lays out every zone row to check that
 * its text fits. The toy answers asynchronously, so each result is polled for with waitFor.
 */
package com.gamebud.talkingtom;

import static com.gamebud.talkingtom.AppTestSupport.top;
import static com.gamebud.talkingtom.AppTestSupport.waitFor;
import static com.gamebud.talkingtom.DashboardSupport.find;
import static com.gamebud.talkingtom.DashboardSupport.stored;
import static com.gamebud.talkingtom.DashboardSupport.tap;
import static com.gamebud.talkingtom.DashboardSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletix.mobile.ui.vg1.fragment.dashboard.MenuItemView;
import com.draletix.mobile.ui.vg1.fragment.profile.ProfileFragment;
import com.draletix.mobile.ui.vg1.fragment.profile.TimeZoneFragment;
import com.draletix.mobile.ui.vg1.fragment.soundboard.SoundView;
import com.draletix.mobile.ui.vg1.fragment.soundboard.SoundboardActivitiesFragment;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Server;
import standin.Toy;

/** Jobs 8, 9, 13 and 14: what the parent does from the dashboard reaches the toy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToyActivitiesTest {

    /**
     * Gives each test its own server and toys, and disconnects the app's socket afterwards.
     */
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void soundboardSoundPlaysOnTheToy() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0801");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        tap(activity.findViewById(R.id.soundboardButton));
        List<MenuItemView> boards = find(top(activity).getView(), MenuItemView.class);
        // The soundboard menu has three boards, and the second one opens the funny soundboard.
        assertEquals(3, boards.size());
        tap(boards.get(1));
        assertEquals(SoundboardActivitiesFragment.class, top(activity).getClass());
        View sounds = top(activity).getView();
        assertEquals(activity.getString(R.string.soundboard_funny),
                ((TextView) sounds.findViewById(R.id.titleLabel)).getText().toString());
        SoundView sound = find(sounds, SoundView.class).get(0);
        // A down and an up at the centre of the sound view make a tap, and the toy must record
        // "sound_burp" as played.
        touch(sound, MotionEvent.ACTION_DOWN, sound.getWidth() / 2f, sound.getHeight() / 2f);
        touch(sound, MotionEvent.ACTION_UP, sound.getWidth() / 2f, sound.getHeight() / 2f);
        assertTrue(waitFor(() -> toy.getPlayedHandles().contains("sound_burp"), 5000));

        // the name arcs over the label's own middle, wherever its parent places it
        View label = sound.findViewById(R.id.soundNameLabel);
        // The label is moved to (40, 20) in its parent; if the arc followed the parent's
        // coordinates, its centre would move to 40 + width / 2.
        label.layout(40, 20, 40 + label.getWidth(), 20 + label.getHeight());
        RectF arc = new RectF();
        // This Canvas draws nothing and only records the bounds of the path passed to
        // drawTextOnPath, so arc holds the bounds from the last such call.
        label.draw(new Canvas() {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                path.computeBounds(arc, true);
            }
        });
        // The arc's centre must be within 1 px of the label's own horizontal middle.
        assertEquals(label.getWidth() / 2f, arc.centerX(), 1);
    }

    @Test
    public void storiesListUnlockedFirstAndPlayOnTheToy() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_0901");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        tap(activity.findViewById(R.id.storiesButton));
        RecyclerView list = top(activity).getView().findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        // Only stories that the list has laid out are read, in their shown order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView story = list.getChildAt(i).findViewById(R.id.storyButton);
            // Disabled buttons get " (locked)" added, so the order and the lock state can be
            // checked in a single list comparison.
            shown.add(story.getText() + (story.isEnabled() ? "" : " (locked)"));
        }
        String soon = activity.getString(R.string.coming_soon) + " (locked)";
        // The three named stories come first and unlocked, followed by two locked coming-soon
        // entries.
        assertEquals(Arrays.asList("Jack and the Beanstalk", "The Three Bears", "The Tortoise and the Hare", soon, soon), shown);
        tap(list.getChildAt(0).findViewById(R.id.storyButton));
        assertTrue(waitFor(() -> toy.getPlayedHandles().contains("story_jack_beanstalk"), 5000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts, so the rows' text is measured as shown
    public void profileAgeAndTimeZoneReachToyAndServer() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_1301");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        tap(activity.findViewById(R.id.profileButton));
        assertEquals(ProfileFragment.class, top(activity).getClass());
        tap(activity.findViewById(R.id.olderAgeButton));
        // One tap on the older button must end with age 1 both on the toy and in the stored "age"
        // value.
        assertTrue(waitFor(() -> toy.getAge() == 1 && "1".equals(stored("age")), 5000));

        tap(activity.findViewById(R.id.changeLabel));
        assertEquals(TimeZoneFragment.class, top(activity).getClass());
        RecyclerView slider = top(activity).getView().findViewById(R.id.timeZoneSlider);
        // Every zone is checked before one is picked, not only the rows that happen to be laid
        // out.
        assertEveryZoneRowShowsItsOffset(slider);
        View row = slider.getChildAt(slider.getChildCount() - 1);
        // The zone name is the first line of the row's two-line text, and the last laid-out row is
        // the one chosen.
        String zone = ((TextView) row.findViewById(R.id.nameLabel)).getText().toString().split("\n")[0];
        tap(row);
        tap(top(activity).getView().findViewById(R.id.nextButton));
        // The first profile of this toy's customer on the server is read; its timeZone field
        // changes asynchronously after next is tapped.
        Server.Profile onServer = standIns.server.getCustomer(toy.getId()).profiles.get(0);
        assertTrue(waitFor(() -> zone.equals(onServer.timeZone), 5000));
        assertEquals(ProfileFragment.class, top(activity).getClass());
        // After returning, the profile shows the chosen zone followed directly by "(UTC".
        assertTrue(((TextView) activity.findViewById(R.id.timeZoneValue)).getText().toString().startsWith(zone + "(UTC"));
    }

    /** Each zone's row, laid out as the slider lays it, shows its whole name and UTC line. */
    @SuppressWarnings("unchecked")
    static void assertEveryZoneRowShowsItsOffset(RecyclerView slider) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> zones = slider.getAdapter();
        for (int i = 0; i < zones.getItemCount(); i++) {
            // Each position is bound to a new holder of view type 0, so rows that are scrolled out
            // of view are measured as well.
            RecyclerView.ViewHolder holder = zones.createViewHolder(slider, 0);
            zones.bindViewHolder(holder, i);
            TextView row = (TextView) holder.itemView;
            // The width is forced to the row's layout-param width and the height to the slider's
            // height, as the slider lays the rows out.
            row.measure(MeasureSpec.makeMeasureSpec(row.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(slider.getHeight(), MeasureSpec.EXACTLY));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            Layout text = row.getLayout();
            String shown = row.getText().toString();
            // The text must fit within maxLines, its last line must end at the end of the string
            // so nothing is cut, and its height must fit between the paddings; on failure the
            // row's text is the message.
            assertTrue(shown, text.getLineCount() <= row.getMaxLines()
                    && text.getLineEnd(text.getLineCount() - 1) == shown.length()
                    && text.getHeight() <= row.getHeight() - row.getTotalPaddingTop() - row.getTotalPaddingBottom());
        }
    }

    @Test
    public void volumeBarReleaseSetsTheToyVolume() throws Exception {
        Toy toy = standIns.onlineToy("gamebud_tt_1401");
        MainActivity activity = DashboardSupport.launchDashboard(standIns, toy, true);
        tap(activity.findViewById(R.id.settingsButton));
        tap(activity.findViewById(R.id.audioSetting).findViewById(R.id.settingButton));
        RangeSeekBar bar = activity.findViewById(R.id.volumeSeekbar);
        // The bar starts at the toy's current volume.
        assertEquals(toy.getVolume(), (int) bar.getRangeSeekBarState()[0].value);
        float x = bar.getWidth() * 0.8f, y = bar.getHeight() / 2f;
        // The press starts at 40% of the width and the move reaches 80%, with y at the vertical
        // middle.
        touch(bar, MotionEvent.ACTION_DOWN, x / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        AppTestSupport.idle(1000);
        // While the finger is still down, the toy stays at 50 even after 1 s, so the volume is
        // sent only on release.
        assertEquals(50, toy.getVolume());
        touch(bar, MotionEvent.ACTION_UP, x, y);
        int volume = (int) bar.getRangeSeekBarState()[0].value;
        // The released value must differ from 50, and both the toy and the stored "volume" must
        // end at that value.
        assertFalse(volume == 50);
        assertTrue(waitFor(() -> toy.getVolume() == volume && String.valueOf(volume).equals(stored("volume")), 5000));
    }
}
