package zzlibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibsScratchTest {
    int[] got = new int[3];
    String calls = "";

    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            float y = from + (to - from) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void ptr() {
        Activity a = Robolectric.setupActivity(Activity.class);
        PtrClassicFrameLayout ptr = new PtrClassicFrameLayout(a);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                TextView tv = new TextView(p.getContext());
                tv.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(tv) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { ((TextView) h.itemView).setText("item " + i); }
            public int getItemCount() { return 30; }
        });
        ptr.addView(rv, new ViewGroup.LayoutParams(-1, -1));
        a.setContentView(ptr, new ViewGroup.LayoutParams(-1, -1));
        ptr.setPtrHandler(new PtrDefaultHandler2() {
            public void onLoadMoreBegin(PtrFrameLayout frame) { calls += "M"; }
            public void onRefreshBegin(PtrFrameLayout frame) { calls += "R"; }
        });
        ShadowLooper.idleMainLooper();
        System.out.println("size " + ptr.getWidth() + "x" + ptr.getHeight() + " up? " + rv.canScrollVertically(-1) + " down? " + rv.canScrollVertically(1));
        drag(ptr, 100, 400);
        assertEquals("R", calls);
        drag(ptr, 100, 400); // loading: ignored
        assertEquals("R", calls);
        ptr.refreshComplete();
        drag(ptr, 400, 100); // middle of list? at top, list can scroll down -> no load more, scrolls list
        ShadowLooper.idleMainLooper();
        System.out.println("calls " + calls + " up? " + rv.canScrollVertically(-1));
        rv.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        System.out.println("down? " + rv.canScrollVertically(1));
        drag(ptr, 400, 100);
        assertEquals("RM", calls.replace("", "").substring(0, 2));
        System.out.println("calls " + calls);
    }

    @Test
    public void picker() {
        Activity a = Robolectric.setupActivity(Activity.class);
        List<String> p = Arrays.asList("A", "B", "C");
        List<List<String>> c = Arrays.asList(Arrays.asList("a1", "a2"), Arrays.asList("b1", "b2", "b3", "b4"), Arrays.asList("c1"));
        OptionsPickerView v = new OptionsPickerView.Builder(a, (o1, o2, o3, view) -> { got[0] = o1; got[1] = o2; got[2] = o3; })
                .setSelectOptions(1).setContentTextSize(16).setSelectOptions(1, 2, 0).build();
        v.setPicker(p, c);
        v.show();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout wheels = (LinearLayout) ((NumberPicker) find(d.getWindow().getDecorView())).getParent();
        NumberPicker w1 = (NumberPicker) wheels.getChildAt(0), w2 = (NumberPicker) wheels.getChildAt(1);
        System.out.println(w1.getValue() + " " + w2.getValue() + " " + Arrays.toString(w2.getDisplayedValues()));
        w1.setValue(0);
        Shadows.shadowOf(w1).getOnValueChangeListener().onValueChange(w1, 1, 0);
        System.out.println(Arrays.toString(w2.getDisplayedValues()));
        w2.setValue(1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[0, 1, 0]", Arrays.toString(got));
        v.show();
        AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker x = find(d2.getWindow().getDecorView());
        System.out.println("reopen at " + x.getValue());
    }

    static NumberPicker find(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker n = find(((ViewGroup) v).getChildAt(i)); if (n != null) return n;
        }
        return null;
    }
}
