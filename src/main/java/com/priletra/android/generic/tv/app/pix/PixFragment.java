/*
 * Shows a Leanback row of preview thumbnails ("pix") along a playback timeline, for either live TV
 * or VOD, with a tick ruler and an interval label above it. show() stores the base URL, duration
 * and callback, fills the single row with Pix items spaced rewindSpeed apart, selects the start
 * item and slides the panel in. Selecting an item calls load(), which runs a PixLoader on a shared
 * thread pool, caches the decoded bitmap and may schedule FuturePixLoader retries on a static
 * handler. Much of the state is static and so shared by every instance: URL, duration, speed,
 * cache, pool and task queues. onCreate must run before show(), because it builds the adapters and
 * the cache.
 */
package com.priletra.android.generic.tv.app.pix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.priletra.android.client.lib.PriletraPlayer;
import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.helper.FontName;
import com.priletra.android.generic.tv.app.helper.Helper;
import com.priletra.android.generic.tv.app.home.channels.tv.TV;
import com.priletra.android.generic.tv.app.home.vod.player.PlayerActivity;
import com.priletra.android.generic.tv.app.networking.http.SessionServerParam;
import com.priletra.android.tools.BitmapCashTV;
import com.priletra.android.tools.PlayMode;
import com.priletra.android.tools.Priletra;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Pix;
import com.priletra.android.tools.base.vod.Size;
import com.priletra.android.tools.base.vod.VodPixInfo;
import com.priletra.android.tools.config.AppConfig;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PixFragment extends RowsSupportFragment implements OnItemViewClickedListener, OnItemViewSelectedListener{
	/**
	 * Fallback cache size, used when there is no activity or no ActivityManager to report a memory
	 * class.
	 */
	public static final int DEFAULT_BITMAP_CASH_SIZE = 512 * 1024;
	/**
	 * Number of items in the live row; setupLive builds that many, using literal 2000 and a centre
	 * position of 1000.
	 */
	public static final int TOTAL_AMOUNT = 2000;
	/**
	 * setupRulerInterval reads back exactly this many children of pixRuler, so setupRuler must
	 * have filled them first.
	 */
	public static final int TOTAL_RULER_LINES = 300;
	/**
	 * Server-adjusted wall clock, captured once in onCreate; isLive falls back to it when no
	 * player time is usable.
	 */
	public static Long middlewareTime;
	/**
	 * Connect timeout in milliseconds: 10 seconds gives 10000.
	 */
	public static final int CONNECTION_TIME_OUT = (int)TimeUnit.SECONDS.toMillis(10);
	
	/**
	 * VOD thumbnail metadata and the suffix-plus-extension derived from it; generatePixURL appends
	 * the latter to every VOD URL.
	 */
	private static VodPixInfo vodPixInfo;
	private static String vodPixSizeAndFormat;

	/**
	 * Must run before any VOD thumbnail loads, or generatePixURL appends a null suffix.
	 */
	public void setVodPixInfo(VodPixInfo vodPixInfo) {
		PixFragment.vodPixInfo = vodPixInfo;
		generateSizeAndFormat();
	}
	
	/**
	 * Builds the suffix from vodPixInfo, which must be non-null. Formats ["jpeg","webp"] with a
	 * size named "Small" gives "s.webp". Empty formats and sizes give ".jpeg".
	 */
	private static void generateSizeAndFormat () {
		String format = "jpeg";
		String sizeSuffix = ".";
		boolean small = false;
		
		// webp wins whenever it is offered; any other non-empty list gives jpeg.
		if(vodPixInfo.getFormats().size() > 0) { // formats is not empty
			if(vodPixInfo.getFormats().contains("webp"))
				format = "webp";
			else
				format = "jpeg";
		}
		// Only a size named exactly "Small" (case-sensitive) switches the suffix to "s."; other
		// size names keep ".".
		if(vodPixInfo.getSize().size() > 0 ) {
			for (Size size : vodPixInfo.getSize()) {
				if (size.getName().equals("Small")) {
					small = true;
					break;
				}
			}
			if(!small)
				sizeSuffix = ".";
			else
				sizeSuffix = "s.";
		}
		
		vodPixSizeAndFormat = sizeSuffix + format;
	}
	
	/**
	 * adapter holds the single ListRow; listRowAdapter holds the Pix items in ascending time
	 * order.
	 */
	private ArrayObjectAdapter adapter,listRowAdapter;
	/**
	 * Set by changingInterval() and cleared 100 ms after each show() by waitToRedrawPix.
	 */
	private boolean isChangingInterval;
	private TextView pixDate, pixInterval;
	private LinearLayout pixRuler;
	/**
	 * True when the TV was in LIVE mode at setupLive. While it is set, moving backwards does not
	 * stop auto-scroll.
	 */
	private boolean isLive;
	private PixCardPresenter pixCardPresenter;
	private ImageView arrowUp,arrowDown;
	private boolean observerIsRegistered;
	/**
	 * Used while building the live row: the last position whose time was already past, so later
	 * items count their steps from it.
	 */
	private int oldIndex;
	/**
	 * Adapter position of the selected Pix. The auto-scroller advances from it, and onItemSelected
	 * compares against it to detect a backward move.
	 */
	private int selectedItem;
	/**
	 * Static, so VOD mode (vodDuration > 0) holds for all instances until setupLive resets it to
	 * 0.
	 */
	private static long vodDuration;
	private final DataObserver dataObserver = new DataObserver();
	private final PixAutoScroller pixAutoScroller = new PixAutoScroller();
	private PixItemClickCallback pixItemClickCallback;
	/**
	 * Shared by all instances and created once per process; the first onCreate chooses its size.
	 */
	static private BitmapCashTV bitmapCash;
	
	public static BitmapCashTV getBitmapCash() {
		return bitmapCash;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();

		// A zero difference means the local clock is used unchanged.
		if(SessionServerParam.getTimeDiffBetwLocalToServer() == 0)
			middlewareTime = System.currentTimeMillis();
		else
			middlewareTime = System.currentTimeMillis() + SessionServerParam.getTimeDiffBetwLocalToServer();
		
		if(bitmapCash == null) {
			if(activity != null) {
				final ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
				if(manager == null) {
					initBitmapCash(DEFAULT_BITMAP_CASH_SIZE);
				}
				else {
					// getMemoryClass is in megabytes, so a class of 192 gives 192*1024*1024 =
					// 201326592.
					initBitmapCash(manager.getMemoryClass() * 1024 * 1024);
				}
			}
			else {
				initBitmapCash(DEFAULT_BITMAP_CASH_SIZE);
			}
		}
		// The presenter must exist before setupRows, which hands it to listRowAdapter.
		pixCardPresenter = new PixCardPresenter(getActivity(), this);
		setupRows();
		setOnItemViewClickedListener(this);
		setOnItemViewSelectedListener(this);
	}
	
	private void initBitmapCash(final int memoryCashSize) {
		bitmapCash = new BitmapCashTV(memoryCashSize);
	}

	private static StringBuilder pixUrl;
	
	public static StringBuilder getPixUrl() {
		return pixUrl;
	}
	
	/**
	 * The views are looked up on the activity rather than on the fragment's view, so the activity
	 * layout must contain them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			final Activity activity = getActivity();
			if(activity == null) {
				Util.log("Problem in pix fragment's onActivityCreated method: activity is null, can not inflate important views", Util.LogType.ERROR);
				return;
			}
			
			pixDate = (TextView) activity.findViewById(R.id.pixDate);
			Helper.setFont(activity, pixDate, FontName.ONLY_BOLD);
			arrowUp = (ImageView) activity.findViewById(R.id.pixArrowUp);
			arrowDown = (ImageView) activity.findViewById(R.id.pixArrowDown);
			pixRuler = (LinearLayout) activity.findViewById(R.id.pixRuler);
			// setupRuler must precede setupInterval, because setupInterval ends in
			// setupRulerInterval, which repositions the 300 tick views inflated here.
			setupRuler(activity);
			pixInterval = (TextView) activity.findViewById(R.id.pixInterval);
			Helper.setFont(activity, pixInterval, FontName.ONLY_BOLD);
			setupInterval();

		} catch (final Exception e) {
			Util.log("Problem with pix date: "+e.toString());
		}
	}
	
	/**
	 * Live mode only, and only for a positive date. The time-zone offset is added before
	 * splitting; element 4 is shown as the number and element 3 indexes the monthsLong array.
	 */
	void setDate (final long date) {
		if (pixDate != null && date > 0 && !isVod()) {
			final Activity activity = getActivity();
			final int[] time = Time.getTime(date + Time.getTimeZone());
			final String[] months = Util.getStringArrayFromRes(activity, R.array.monthsLong);
			final String monthStr = months != null ? months[time[3]] : "";
			pixDate.setText(time[4] + " " + monthStr);
		}
	}
	
	/**
	 * Maps the current rewindSpeed to its label and arrows. At 1 s only the up arrow shows, since
	 * the interval can only grow; at 2 h only the down arrow shows. Any other value leaves label
	 * and arrows untouched but still respaces the ruler.
	 */
	private void setupInterval() {
		if(rewindSpeed == TimeUnit.SECONDS.toMillis(1)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.sec1));
			Util.hide(arrowDown);
			Util.show(arrowUp);
		} else if(rewindSpeed == TimeUnit.SECONDS.toMillis(10)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.sec10));
			showArrows();
		} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(1)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.min1));
			showArrows();
		} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(10)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.min10));
			showArrows();
		} else if(rewindSpeed == TimeUnit.HOURS.toMillis(1)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.hour1));
			showArrows();
		} else if(rewindSpeed == TimeUnit.HOURS.toMillis(2)) {
			if (pixInterval != null)
				pixInterval.setText(getIntervalStr(R.string.hour2));
			Util.show(arrowDown);
			Util.hide(arrowUp);
		}
		setupRulerInterval();
	}
	
	/**
	 * Falls back to an English literal when the resource lookup returns null; an unknown id yields
	 * "".
	 */
	private String getIntervalStr(final int resId) {
		if (resId == R.string.sec1) {
			String str = Util.getStrFromRes(getActivity(), R.string.sec1);
			if (str == null)
				str = "1 sec";
			return str;
		} else if (resId == R.string.sec10) {
			String str = Util.getStrFromRes(getActivity(), R.string.sec10);
			if (str == null)
				str = "10 sec";
			return str;
		} else if (resId == R.string.min1) {
			String str = Util.getStrFromRes(getActivity(), R.string.min1);
			if (str == null)
				str = "1 min";
			return str;
		} else if (resId == R.string.min10) {
			String str = Util.getStrFromRes(getActivity(), R.string.min10);
			if (str == null)
				str = "10 min";
			return str;
		} else if (resId == R.string.hour1) {
			String str = Util.getStrFromRes(getActivity(), R.string.hour1);
			if (str == null)
				str = "1 hour";
			return str;
		} else if (resId == R.string.hour2) {
			String str = Util.getStrFromRes(getActivity(), R.string.hour2);
			if (str == null)
				str = "2 hour";
			return str;
		}
		return "";
	}
	
	/**
	 * VOD only. The top step is 1 min for videos shorter than an hour and 10 min otherwise. At
	 * that step it hides the up arrow and returns true, which makes changeRewindInterval refuse to
	 * increase. For example, a 45-minute VOD at 1 min returns true.
	 */
	boolean checkVodDuration() {
		if (isVod()) {
			if (vodDuration < TimeUnit.HOURS.toMillis(1)) {
				if (rewindSpeed == TimeUnit.MINUTES.toMillis(1)) {
					Util.hide(arrowUp);
					return true;
				} else {
					Util.show(arrowUp);
				}
			} else {
				if (rewindSpeed == TimeUnit.MINUTES.toMillis(10)) {
					Util.hide(arrowUp);
					return true;
				} else {
					Util.show(arrowUp);
				}
			}
		}
		return false;
	}
	
	/**
	 * Steps through 1 s, 10 s, 1 min, 10 min, 1 h, 2 h. Only the label, arrows and ruler change
	 * here; the Pix times already in the row keep their old spacing until show() rebuilds the row.
	 */
	boolean changeRewindInterval(final boolean increase) { // return true if interval was changed
		if(increase) {
			if (checkVodDuration())
				return false;
			// Increasing is refused below 1 s or above 1 h, since 2 h is the largest step.
			if(rewindSpeed < TimeUnit.SECONDS.toMillis(1) || rewindSpeed > TimeUnit.HOURS.toMillis(1))
				return false;
			if(rewindSpeed == TimeUnit.SECONDS.toMillis(1)) {
				rewindSpeed = TimeUnit.SECONDS.toMillis(10);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.sec10));
				Util.show(arrowDown);
			} else if(rewindSpeed == TimeUnit.SECONDS.toMillis(10)) {
				rewindSpeed = TimeUnit.MINUTES.toMillis(1);
				// Reaching 1 min may already be the VOD cap, so the up arrow is re-evaluated.
				checkVodDuration();
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.min1));
			} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(1)) {
				rewindSpeed = TimeUnit.MINUTES.toMillis(10);
				checkVodDuration();
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.min10));
			} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(10)) {
				rewindSpeed = TimeUnit.HOURS.toMillis(1);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.hour1));
			} else if(rewindSpeed == TimeUnit.HOURS.toMillis(1)) {
				rewindSpeed = TimeUnit.HOURS.toMillis(2);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.hour2));
				Util.hide(arrowUp);
			} 
		} else {
			// Decreasing is refused below 10 s, since 1 s is the smallest step.
			if(rewindSpeed < TimeUnit.SECONDS.toMillis(10) || rewindSpeed > TimeUnit.HOURS.toMillis(2))
				return false;
			if(rewindSpeed == TimeUnit.HOURS.toMillis(2)) {
				rewindSpeed = TimeUnit.HOURS.toMillis(1);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.hour1));
				Util.show(arrowUp);
			} else if(rewindSpeed == TimeUnit.HOURS.toMillis(1)) {
				rewindSpeed = TimeUnit.MINUTES.toMillis(10);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.min10));
			} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(10)) {
				rewindSpeed = TimeUnit.MINUTES.toMillis(1);
				checkVodDuration();
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.min1));
			} else if(rewindSpeed == TimeUnit.MINUTES.toMillis(1)) {
				rewindSpeed = TimeUnit.SECONDS.toMillis(10);
				checkVodDuration();
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.sec10));
			} else if(rewindSpeed == TimeUnit.SECONDS.toMillis(10)) {
				rewindSpeed = TimeUnit.SECONDS.toMillis(1);
				if (pixInterval != null)
					pixInterval.setText(getIntervalStr(R.string.sec1));
				Util.hide(arrowDown);
			}
		} 
		setupRulerInterval();
		return true;
	}
	
	private void showArrows() {
		Util.show(arrowDown);
		Util.show(arrowUp);
	}
	
	/**
	 * Inflates 300 tick views and places each by translationX ((i+1)*2.5dp, the 2 h spacing)
	 * rather than by layout flow. Position 0 and every sixth tick since the last reset get full
	 * height, and every twelfth gets 18 dp. Traced: 0 full, 6 full, 11 at 18 dp, 17 full, 23 at 18
	 * dp, and so on.
	 */
	private void setupRuler(final Activity activity) {
		if(pixRuler == null || activity == null)
			return;
		
		final float space = Util.dpToPixel(activity, 2.5f);
		final int longHeight = (int)Util.dpToPixel(activity, 18);
		
		int rulerCounter = 0;
		int intervalCounter = 0;
		for(int i = 0; i < TOTAL_RULER_LINES; ++i) {
			final View v = activity.getLayoutInflater().inflate(R.layout.pix_ruler_line, pixRuler, false);
			v.setTranslationX((i+1)*space);
			pixRuler.addView(v);
			++rulerCounter;
			++intervalCounter;
			// intervalCounter reaches 12 and is reset at once, so the division equals 1 only at
			// exactly 12.
			if(intervalCounter/12 == 1) {
				v.getLayoutParams().height = longHeight;
				rulerCounter =0;
				intervalCounter =0;
			} else {
				if(rulerCounter/6 == 1 || i == 0) {
					v.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
					rulerCounter =0;
				}
			}
		}
	}
	
	/**
	 * Respaces the existing ticks per speed: 25 dp for 1 s, then 20, 15, 10, 5 and 2.5 dp for 2 h.
	 * For example, tick 10 at 1 min sits at 11*15 = 165 dp.
	 */
	private void setupRulerInterval() {
		final Activity activity = getActivity();
		if(activity == null) {
			Util.log("Problem in pix fragment's setupRulerInterval method: activity is null, can not convert dp tp pixel", Util.LogType.ERROR);
			return;
		}
		float space = Util.dpToPixel(activity, 25f);
		if(rewindSpeed == TimeUnit.SECONDS.toMillis(10))
			space = Util.dpToPixel(activity, 20);
		else if(rewindSpeed == TimeUnit.MINUTES.toMillis(1))
			space = Util.dpToPixel(activity, 15);
		else if(rewindSpeed == TimeUnit.MINUTES.toMillis(10))
			space = Util.dpToPixel(activity, 10);
		else if(rewindSpeed == TimeUnit.HOURS.toMillis(1))
			space = Util.dpToPixel(activity, 5);
		else if(rewindSpeed == TimeUnit.HOURS.toMillis(2))
			space = Util.dpToPixel(activity, 2.5f);
		
		for(int i = 0; i < TOTAL_RULER_LINES; ++i) {
			final View v = pixRuler.getChildAt(i);
			v.setTranslationX((i+1)*space);
		}
	}
	
	/**
	 * Slides the activity's pix panel out; DataObserver calls this once hide() has emptied the
	 * row.
	 */
	private void hideView() {
		Activity activity = getActivity();
		if(activity == null) {
			Util.log("Problem in pix fragment's hideView method: activity is null, can not hide view", Util.LogType.ERROR);
			return;
		} 
		
		animate(activity.findViewById(R.id.pix), false, R.anim.hidebottom);
	}
	
	/**
	 * Returns early if the panel is already visible, so a repeated show() neither re-animates nor
	 * re-notifies.
	 */
	private void showView() {
		final Activity activity = getActivity();
		final View v = getView();
		if(v == null || activity == null)
			return;
		final View pix = activity.findViewById(R.id.pix);
		if(Util.isVisible(pix))
			return;
		animate(pix, true, R.anim.showbottom);
		v.requestFocus();
		// After 5 ms, every card is notified so it rebinds. The live row uses the fixed
		// TOTAL_AMOUNT; VOD uses the real adapter size. In VOD this notification also fires the
		// one-shot observer from setupVod.
		new Handler().postDelayed(() -> {
			try {
				ListRow listRow= (ListRow) adapter.get(0);
				if (isVod()) {
					final ArrayObjectAdapter o = (ArrayObjectAdapter) listRow.getAdapter();
					listRow.getAdapter().notifyItemRangeChanged(0, o.size());
				} else
					listRow.getAdapter().notifyItemRangeChanged(0, TOTAL_AMOUNT);
			} catch (Exception e) { e.printStackTrace(); }
		}, 5);
	}
	
	/**
	 * Acts only when the requested visibility differs from the current one; visibility is set
	 * before the animation starts.
	 */
	private void animate(final View view, final boolean showView, final int anim) {
		try {
			final Activity activity = getActivity();
			if(activity == null) {
				Util.log("Problem in pix fragment's animate method: activity is null, can not animate view", Util.LogType.ERROR);
				return;
			}
			if (view != null) {
				boolean isVisible = view.getVisibility() == View.VISIBLE ? true : false;
				if (showView != isVisible) {
					final Animation animation = AnimationUtils.loadAnimation(activity, anim);
					setupAnimationListener(animation, showView);
					view.setVisibility(showView ? View.VISIBLE : View.GONE);
					view.startAnimation(animation);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Only a VOD hide gets a listener. On animation end it clears itself so it fires once, then
	 * hands focus back to PlayerActivity 10 ms later.
	 */
	private void setupAnimationListener (final Animation animation, final boolean showView) {
		if (isVod() && !showView) {
			try {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							animation.setAnimationListener(null);
							new Handler().postDelayed(() -> {
								FragmentActivity activity = getActivity();
								if(activity instanceof PlayerActivity){
									((PlayerActivity)activity).requestFocus();
								}
							}, 10);
						} catch (Exception e) { e.printStackTrace(); }
					}
				});
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	public void requestFocus() {
		View v = getView();
		if(v == null)
			return;
		v.requestFocus();
	}
	
	/**
	 * True only when the fragment has a view and the activity's pix panel is VISIBLE.
	 */
	public boolean isViewVisible() {
		Activity activity = getActivity();
		View v = getView();
		if(v == null || activity == null)
			return false;
		View pix = activity.findViewById(R.id.pix);
		if(pix != null && pix.getVisibility() == View.VISIBLE)
			return true;
		else 
			return false;
	}

	/**
	 * One ListRow with an empty header wraps listRowAdapter, with shadow and selection effect
	 * turned off.
	 */
	private void setupRows() {
		ListRowPresenter rowPresenter = new PixListRowPresenter(2);
		rowPresenter.setShadowEnabled(false);
		rowPresenter.setSelectEffectEnabled(false);
		adapter = new ArrayObjectAdapter(rowPresenter);
		listRowAdapter = new ArrayObjectAdapter(pixCardPresenter);
		HeaderItem header = new HeaderItem(0, "");
		ListRow row = new ListRow(header, listRowAdapter);
		adapter.add(row);
		setAdapter(adapter);
	}
	
	/**
	 * VOD: the base URL, plus whole seconds, plus the suffix; 95000 ms with "s.webp" appends
	 * "95s.webp". Live: the time is shifted by getTimeShiftPIX and split by Time.getTime. Elements
	 * 2, 3 (plus one), 4, 0, 1 and 5 are appended with "/" between them, then LOW_QUALITY_JPG.
	 */
	private static StringBuilder generatePixURL(long time) {
		
		if(isVod())
			return new StringBuilder(pixUrl)
					.append(TimeUnit.MILLISECONDS.toSeconds(time))
					.append(vodPixSizeAndFormat);
		
		int[] currentDate = Time.getTime(time + AppConfig.getTimeShiftPIX());
		
		StringBuilder year  = Util.format02StrBuilder(currentDate[0]);
		StringBuilder month = Util.format02StrBuilder(currentDate[1]);
		StringBuilder day   = Util.format02StrBuilder(currentDate[2]);
		StringBuilder hour  = Util.format02StrBuilder(currentDate[3] + 1);
		StringBuilder min   = Util.format02StrBuilder(currentDate[4]);
		StringBuilder sec   = Util.format02StrBuilder(currentDate[5]);

		return new StringBuilder()
				.append(pixUrl)
				.append(day)
				.append("/")
				.append(hour)
				.append("/")
				.append(min)
				.append("/")
				.append(year)
				.append("/")
				.append(month)
				.append("/")
				.append(sec)
				.append(Priletra.LOW_QUALITY_JPG);
	}
	
	/**
	 * Order matters. The duration is stored first because it sets VOD or live mode for everything
	 * after it, and the pool must exist before any load. setupVod and setupLive append to the row,
	 * so the row should have been emptied by hide() or clearData() before calling this again.
	 */
	public void show(final String pix_addr, final long time, final boolean autoScrollFlag, final long vodDuration, final PixItemClickCallback callback) {
		pixItemClickCallback = callback;
		pixUrl = new StringBuilder(pix_addr);
		PixFragment.vodDuration = vodDuration;
		setupThreadPool();
		if(isVod())
			setupVod(time, autoScrollFlag, vodDuration);
		else
			setupLive(time, autoScrollFlag);
		waitToRedrawPix();
	}
	
	/**
	 * Static pool shared by every load. With an unbounded queue, ThreadPoolExecutor runs at most
	 * its 7 core threads and queues the rest.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;
	private static LinkedBlockingQueue mDecodeWorkQueue;
	
	/**
	 * Created lazily on the first show(); load() throws until then, and load's catch then resets
	 * the Pix.
	 */
	private void setupThreadPool() {
		if(threadPoolExecutor == null) {
			if(mDecodeWorkQueue == null)
				mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
			int KEEP_ALIVE_TIME = 1;
			int CORE_POOL_SIZE = 7;
			int MAXIMUM_POOL_SIZE = 9;
			TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
			Util.log("Pix Thread Pool Executor core pool size and maximum pool size: "+CORE_POOL_SIZE+" , "+MAXIMUM_POOL_SIZE);
			threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
					KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
					mDecodeWorkQueue);
		}
	}
	
	public static long getVodDuration() {
		return vodDuration;
	}
	
	/**
	 * Mode is derived purely from the static duration, so no separate flag can drift from it.
	 */
	public static boolean isVod() {
		return vodDuration > 0 ? true : false;
	}

	/**
	 * Item count is duration seconds divided by speed seconds. A 5,400,000 ms VOD at 1 min gives
	 * 90 items timed 0 to 89 minutes. The start position is start seconds over speed seconds:
	 * 1,830,000 ms gives 30. rewindSpeed must be at least 1 s, or the divisor is 0.
	 */
	private void setupVod(final long time, final boolean autoScrollFlag, final long vodDuration) {
		final long pixStartQueryTimeInSec = TimeUnit.MILLISECONDS.toSeconds(time);
		final long vodDurationDiffInSec = TimeUnit.MILLISECONDS.toSeconds(vodDuration)/TimeUnit.MILLISECONDS.toSeconds(rewindSpeed);
		int total = (int)vodDurationDiffInSec;
		for(int i = 0; i < total; ++i) {
			final Pix pix = new Pix();
			if(i > 0)
				pix.setTime(((Pix)listRowAdapter.get(i - 1)).getTime() + rewindSpeed);
			else
				pix.setTime(0);
			listRowAdapter.add(pix);
		}
		selectedItem = (int)(pixStartQueryTimeInSec / TimeUnit.MILLISECONDS.toSeconds(rewindSpeed));
		final ListRowPresenter.SelectItemViewHolderTask selectTask = new ListRowPresenter.SelectItemViewHolderTask(selectedItem);
		selectTask.setSmoothScroll(false);
		setSelectedPosition(0, false, selectTask);
		// One-shot observer: the first range change, which comes from showView's delayed notify,
		// refocuses the fragment and then unregisters.
		listRowAdapter.registerObserver(new ObjectAdapter.DataObserver() {
			@Override
			public void onItemRangeChanged(final int positionStart, final int itemCount) {
				listRowAdapter.unregisterObserver(this);
				super.onItemRangeChanged(positionStart, itemCount);
				requestFocus();
			}
		});
		showView();
		if(autoScrollFlag) {
			// At 1 s the delay equals the speed; otherwise one extra second is added, so 10 s
			// waits 11 s.
			long delay = rewindSpeed == TimeUnit.SECONDS.toMillis(1) ? rewindSpeed : rewindSpeed+1000;
			pixAutoScrollHandler.postDelayed(pixAutoScroller, delay);
		}
	}

	/**
	 * Needs the TV activity. Builds 2000 items around position 1000, which holds the shifted start
	 * time. That time is rounded down to a multiple of the speed, except at 2 h. At 10 s, 125,400
	 * ms becomes 120,000. Earlier positions step back one speed each.
	 */
	private void setupLive(final long time, final boolean autoScrollFlag) {
		final Activity mActivity = getActivity();
		if(!(mActivity instanceof  TV)) // just to prevent ClassCastException
			return;
		TV tv = (TV) mActivity;
		vodDuration = 0;
		final long timeShift = AppConfig.getTimeShiftMS();
		long pixStartQueryTimeInMS = time - timeShift; // pix image time-shift
		Util.log("initial time: "+ pixStartQueryTimeInMS+" => "+ rewindSpeed+" -> "+ listRowAdapter.size());
		
		if(rewindSpeed != TimeUnit.HOURS.toMillis(2)) {
			pixStartQueryTimeInMS = (pixStartQueryTimeInMS/rewindSpeed)*rewindSpeed;
		}
		oldIndex = 1000;
		for(int i = 0; i < 2000; ++i) {
			final Pix pix = new Pix();
			long pixTime = 0;
			// Past items after the centre get index = steps from the centre. In NORMAL mode, items
			// at or after "now" count steps from the last past item instead (1, 2, 3…).
			// onPostExecute multiplies this index by the speed to delay their retry.
			if(i > 1000) {
				pixTime = rewindSpeed * (i - 1000) + pixStartQueryTimeInMS;
				if(tv.getPlayMode() == PlayMode.NORMAL) {
					if(isLive(pixTime))
						pix.setIndex(i - oldIndex);
					else {
						oldIndex = i;
						pix.setIndex(i - 1000);
					}
				} else
					pix.setIndex(i - 1000);
			} else {
				pixTime  = pixStartQueryTimeInMS - ((1000 - i) * rewindSpeed);
				if(i == 1000)
					Util.log("pixtime: "+pixTime);
			}
			pix.setTime(pixTime);
			listRowAdapter.add(pix);
		}
		// Position 1000, the item at the start time. In LIVE with auto-scroll at 10 s, selection
		// starts two items (20 s) earlier, at 998.
		selectedItem = listRowAdapter.size()/2;
		if(tv.getPlayMode() == PlayMode.LIVE) {
			isLive = true;
			if(autoScrollFlag && rewindSpeed == TimeUnit.SECONDS.toMillis(10)) {
				selectedItem -= 2;
			}
		} else
			isLive = false;
		final ListRowPresenter.SelectItemViewHolderTask selectTask = new ListRowPresenter.SelectItemViewHolderTask(selectedItem);
		selectTask.setSmoothScroll(false);
		setSelectedPosition(0, false, selectTask);
		showView();
		// Auto-scroll runs only in LIVE mode here.
		if(isLive && autoScrollFlag) {
			long delay = rewindSpeed == TimeUnit.SECONDS.toMillis(1) ? rewindSpeed : rewindSpeed+1000;
			pixAutoScrollHandler.postDelayed(pixAutoScroller, delay);
		}
	}

	/**
	 * Keeps isChangingInterval set for 100 ms after a show().
	 */
	private void waitToRedrawPix() {
		new Handler().postDelayed(() -> isChangingInterval = false, 100);
	}
	
	boolean isChangingInterval() {
		return isChangingInterval;
	}
	
	void changingInterval() {
		isChangingInterval = true;
	}
	
	/**
	 * 10 s is also the static default of rewindSpeed.
	 */
	public void resetRewindInterval() {
		rewindSpeed = TimeUnit.SECONDS.toMillis(10);
		setupInterval();
	}
	
	/**
	 * Unlike hide(), this registers no observer, so the panel stays visible. It also stops
	 * auto-scroll and drops pending loads and retries.
	 */
	void clearData() {
		listRowAdapter.clear();	
		listRowAdapter.notifyArrayItemRangeChanged(0, TOTAL_AMOUNT);
		pixAutoScrollHandler.removeCallbacks(pixAutoScroller);
		cancelAllTasks();
		cancelAllFuturePixLoaders();
	}
	
	public void stopAutoScroll() {
		pixAutoScrollHandler.removeCallbacks(pixAutoScroller);
	}
	
	/**
	 * The flag blocks a second registration while a hide is pending. The observer is registered
	 * before clear() so that the removal triggers hideView.
	 */
	public void hide() {
		if(observerIsRegistered)
			return;
		observerIsRegistered = true;
		listRowAdapter.registerObserver(dataObserver);
		listRowAdapter.clear();
		pixAutoScrollHandler.removeCallbacks(pixAutoScroller);
		cancelAllTasks();
		cancelAllFuturePixLoaders();
	}
	
	/**
	 * Locked because pool threads add to this queue in onPostExecute.
	 */
	private void cancelAllFuturePixLoaders() {
		try{
			synchronized (futurePixLoaders) {
				for(final FuturePixLoader task : futurePixLoaders) {
					futurePixHandler.removeCallbacks(task);
				}
				futurePixLoaders.clear();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private class DataObserver extends ObjectAdapter.DataObserver {
		
		@Override
		public void onItemRangeRemoved(final int positionStart, final int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			new Handler().postDelayed(() -> {
				listRowAdapter.unregisterObserver(this);
				hideView();
				observerIsRegistered = false;
			}, 5);
		}
	}
	
	/**
	 * Selects the item after selectedItem without smooth scrolling, then reposts itself with the
	 * same delay rule as setupVod and setupLive, until removeCallbacks stops it.
	 */
	private class PixAutoScroller implements Runnable {
		
		@Override
		public void run() {
			scroll();
			long delay = rewindSpeed == TimeUnit.SECONDS.toMillis(1) ? rewindSpeed : rewindSpeed+1000;
			pixAutoScrollHandler.postDelayed(this, delay);
		}
		
		private void scroll() {
			int temp = selectedItem;
			final ListRowPresenter.SelectItemViewHolderTask selectTask = new ListRowPresenter.SelectItemViewHolderTask(temp + 1);
			setSelectedPosition(0, false, selectTask);
			selectedItem = temp;
		}
		
	}
	
	/**
	 * Forwards to the callback given in show(); it is null before the first show().
	 */
	@Override
	public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
			RowPresenter.ViewHolder rowViewHolder, Row row) {
		pixItemClickCallback.onPixItemClicked(itemViewHolder, item, rowViewHolder, row);
	}
	
	public interface PixItemClickCallback {
		void onPixItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
	}

	@Override
	public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
		int itemIndex = listRowAdapter.indexOf(item);
		if(itemIndex >= 0 && itemIndex < selectedItem && !isLive)
			pixAutoScrollHandler.removeCallbacks(pixAutoScroller);
		selectedItem = itemIndex;
		try {
			final Pix pix = (Pix) item;
			if(bitmapCash.get(pix) == null && !pix.isLoadInProgress()) {
				load(pix, null, true);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Skips posting when messages are already pending, so the scroller is not scheduled twice.
	 */
	public void autoScroll() {
		final Handler h = pixAutoScrollHandler;
		if(!h.hasMessages(0) && !h.hasMessages(0, pixAutoScroller))
			h.postDelayed(pixAutoScroller, rewindSpeed);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that first initializes this class.
	 */
	private final static Handler pixAutoScrollHandler = new Handler();
	
	/**
	 * Touched by the main thread and by pool threads, so every access is synchronized on the deque
	 * itself.
	 */
	private final static ArrayDeque<PixLoader> pixTasks = new ArrayDeque<>();
	private final static ArrayDeque<FuturePixLoader> futurePixLoaders = new ArrayDeque<>();
	/**
	 * Milliseconds, static and shared. The setter and the step methods are the only writers.
	 */
	private static long rewindSpeed = TimeUnit.SECONDS.toMillis(10);	

	/**
	 * Marks the Pix busy and records the task, then runs doInBackground and onPostExecute back to
	 * back on a pool thread. If scheduling throws, both are undone so the item can be requested
	 * again. futurePixLoader is non-null only for retries.
	 */
	public static void load(final Pix pix, final FuturePixLoader futurePixLoader, final boolean loadImmediately) {
		PixLoader mTask = null;
		try {
			pix.setLoadInProgress(true);
			mTask = new PixLoader(pix, futurePixLoader, loadImmediately);
			synchronized (pixTasks) { pixTasks.addLast(mTask); }
			final PixLoader task = mTask;
			threadPoolExecutor.execute(() -> task.onPostExecute(task.doInBackground()));
		} catch (Exception e) {
			synchronized (pixTasks) { pixTasks.remove(mTask); }
			pix.setLoadInProgress(false);
		}
	}
	
	/**
	 * cancel(true) sets each unfinished task's cancelled flag, which doInBackground and
	 * onPostExecute check, and fires its onCancelled.
	 */
	public static void cancelAllTasks() {
		try {
			synchronized (pixTasks) {
				for(PixLoader task : pixTasks) {
					if(task.getStatus() != AsyncTask.Status.FINISHED)
						task.cancel(true);
				}
				pixTasks.clear();
			}
		} catch (Exception e) { Util.log("problem while canceling task: "+e.toString());}
	}
	
	/**
	 * Allows three reloads: tryCounter goes 3 to 2, 1 and 0 while loading, then -1 stops.
	 */
	static class FuturePixLoader implements Runnable {
		Pix pix = null;
		private int tryCounter = 3;
		
		FuturePixLoader(final Pix pix) {
			this.pix = pix;
		}
		
		@Override
		public void run() {
			--tryCounter;
			if(tryCounter<0) {
				Util.log("tried 3 times to load pix image, no more chance");
				return;
			}
			Util.log("trying to load pix image again");
			PixFragment.load(pix, this, false);
		}
	}
	
	public static class PixLoader extends  AsyncTask<Void, android.graphics.Bitmap, Boolean> {
		Pix pix = null;
		boolean loadImmediately;
		FuturePixLoader futurePixLoader;
		
		public PixLoader(final Pix pix, final FuturePixLoader futurePixLoader, final boolean loadImmediately) {
			this.pix = pix;
			this.futurePixLoader = futurePixLoader;
			this.loadImmediately = loadImmediately;
		}

		/**
		 * The URL is built once and stored on the Pix, so retries reuse it. The result is true
		 * only on FileNotFoundException, which HttpURLConnection throws for a missing resource
		 * such as a 404. That means only an image that is not there yet gets retried; success and
		 * other errors return false.
		 */
		@Override
		protected Boolean doInBackground(final Void... params) {
			StringBuilder url = pix.getUrl();
			if(url == null) {
				url = generatePixURL(pix.getTime());
				pix.setUrl(url);
			}
			InputStream is = null;
			HttpURLConnection connection = null;
			boolean result = false;
			try {
				Util.log("pix url: "+url);
				final URL obj = new URL(url.toString());
				connection = (HttpURLConnection) obj.openConnection();
				connection.setConnectTimeout(CONNECTION_TIME_OUT);
				is = connection.getInputStream();
				final Bitmap bitMap = BitmapFactory.decodeStream(is);
				if(!isCancelled())
					publishProgress(bitMap);
				bitmapCash.put(pix, bitMap);
			} catch (FileNotFoundException e) {
				Util.log("some problem while trying to load pix: "+e.toString());
				result = !isCancelled();
			} catch (Exception e) {
				Util.log("some problem whyle trying to load pix: "+e.toString());
			} catch (OutOfMemoryError o) {
				Util.log("some problem whyle trying to load pix: "+o.toString());
				// Out of memory is caught so the pool thread survives, and collection is
				// requested.
				System.gc();
			}
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) { e.printStackTrace(); }
			}
			if(connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			try {
				// The task removes itself from pixTasks whatever the outcome, so cancelAllTasks
				// only sees tasks still in flight.
				synchronized (pixTasks) { pixTasks.remove(this); }
			} catch (Exception e) { e.printStackTrace(); }
			
			return result;
		}

		
		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			// publishProgress delivers this on the main thread, where the card can take the
			// bitmap.
			pix.showImage(values[0]);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel();
		}
		
		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			cancel();
		}
		
		/**
		 * Cancelling also drops any scheduled retry of this Pix.
		 */
		private void cancel() {
			if(futurePixLoader != null)
				futurePixHandler.removeCallbacks(futurePixLoader);
		}
		
		/**
		 * Here this runs on the pool thread. A first load retries after half the speed (5 s at 10
		 * s). A retry with no loader waits speed times index (index 3 at 10 s gives 30 s); later
		 * retries wait one speed.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pix.setLoadInProgress(false);
			if(result) {
				if(isCancelled())
					return;
				if(loadImmediately) {
					// This is first time to load pix
					futurePixLoader = new FuturePixLoader(pix);
					try{synchronized (futurePixLoaders) { futurePixLoaders.addLast(futurePixLoader); }}catch (Exception e) {
						Util.log("problem while adding futurePixLoader in queue: "+e.toString());
					}
					futurePixHandler.postDelayed(futurePixLoader, rewindSpeed/2);
				} else {
					if(futurePixLoader == null) {
						futurePixLoader = new FuturePixLoader(pix);
						try{synchronized (futurePixLoaders) { futurePixLoaders.addLast(futurePixLoader); }}catch (Exception e) {
							Util.log("problem while adding futurePixLoader in queue: "+e.toString());
						}
						futurePixHandler.postDelayed(futurePixLoader, rewindSpeed*pix.getIndex());
					} else
						futurePixHandler.postDelayed(futurePixLoader, rewindSpeed);
				}
			}
		}
	}

	/**
	 * Static, like the scroll handler, so retries survive across instances until cancelled.
	 */
	private final static Handler futurePixHandler = new Handler();
	
	/**
	 * Empties the shared cache; it affects every instance.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		bitmapCash.evictAll();
		System.gc();
	}
	
	/**
	 * True when the timestamp is at or after "now", compared in whole Time.second units. "Now" is
	 * middlewareTime unless the TV is LIVE and the player's time minus the time shift is positive.
	 * Outside a TV activity it returns false.
	 */
	public boolean isLive(final long beginSecond) {
		long timeNow = PixFragment.middlewareTime;
		final FragmentActivity activity = getActivity();
		if(!(activity instanceof TV)) //prevent ClassCastException 
			return false;
		TV mActivity = (TV) activity;
		if(mActivity.getPlayMode() == PlayMode.LIVE) {
			final PriletraPlayer player = mActivity.getPlayer();
			if(player != null) {
				final long playingTime = player.getNowPlayingTime() - AppConfig.getTimeShiftMS();
				if(playingTime > 0)
					timeNow = playingTime;
			}
		}
		if(beginSecond/Time.second >= timeNow/Time.second)
			return true;
		return false;
	}

	public static long getRewindSpeed() {
		return rewindSpeed;
	}

	/**
	 * Only updates the value; labels, arrows, ruler and row are not refreshed.
	 */
	public static void setRewindSpeed(long rewindSpeed) {
		PixFragment.rewindSpeed = rewindSpeed;
	}
}
