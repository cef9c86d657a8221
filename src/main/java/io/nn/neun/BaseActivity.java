/*
 * Base activity that the app's screens extend. In onCreate it sets up a full-screen window, a
 * loader dialog and a fragment animator. Once a screen calls setupViews, it wires the shared
 * header: logo, titles, clock, home, settings, parental lock, announcements, profile, exit and
 * purchase. Header clicks go through static handlers that take the activity as an argument, and
 * most of them first pass the click to ActivityNavigator.handleActivePlayer when the screen is a
 * ShowChannelDetailActivity whose player is active. Two RxJava subscriptions are held in fields:
 * the time-update subscription and a repeating timer. Both are disposed in finish and onDestroy,
 * and the timer also in onPause.
 */
package io.nn.neun;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.example.alletec.R;
import com.dorvobex.purplesdk.sdkcore.PurpleSDK;
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel;
import com.dorvobex.purplesdk.sdknums.PSEventName;
import com.alletec.player.activities.AnnouncementActivity;
import com.alletec.player.activities.ShowChannelDetailActivity;
import com.alletec.player.activities.SplashActivity;
import com.alletec.player.dialogs.ProfileDialog;
import com.alletec.player.utils.AppData;
import com.alletec.player.utils.Languages;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseActivity extends FragmentActivity {

    /**
     * Holds the subscription to settings.getTimeUpdates() made in setupViews. finish and onDestroy
     * dispose it and reset the field to null, so a second disposal pass finds nothing to do.
     */
    @Nullable
    public Disposable announceDisposable;

    /**
     * Repeating timer from startAnnouncementTimer. It is started in onResume and disposed in
     * onPause, finish and onDestroy, so under these lifecycle calls it runs between onResume and
     * onPause.
     */
    @Nullable
    public Disposable timerDisposable;

    /**
     * Assigned in onCreate from AnimatorProvider and registered there for fragment lifecycle
     * events; it is null until onCreate runs.
     */
    public ScreenAnimator animator;

    /**
     * Set to this activity in onCreate and null before that.
     */
    @Nullable
    public Context context;

    /**
     * Created in onCreate by createLoader; showLoader, hideLoader, dismissLoader and setLoaderText
     * do nothing while it is null.
     */
    @Nullable
    public LoaderDialog loader;

    /**
     * Taken from AppData.Companion.getInstance() in the constructor and replaceable through
     * setSettings; every header decision below reads from it.
     */
    @NotNull
    public AppData settings;
    /**
     * Both tag fields hold the simple name of the runtime class, so a SplashActivity instance gets
     * "SplashActivity", not "BaseActivity".
     */
    public final String tag;
    public final String TAG;

    public BaseActivity() {
        this.tag = getClass().getSimpleName();
        this.TAG = this.tag;
        this.settings = AppData.Companion.getInstance();
    }

    /**
     * Subscriber for the repeating timer; a single shared instance serves every activity because
     * it holds no state.
     */
    public static final class TickConsumer implements Consumer<Long> {
        public static final TickConsumer INSTANCE = new TickConsumer();

        // The emitted tick is ignored.
        public final void onTick(long value) {
        }

        @Override
        public void accept(Long value) {
            // Runs on the main thread, because the timer observes on
            // AndroidSchedulers.mainThread().
            onTick(value.longValue());
        }
    }

    /**
     * Lets the announcement count act as part of the announcement icon: a click on the count runs
     * the icon's own listener.
     */
    public static final void forwardClickToImage(ImageView imageView, View view) {
        imageView.performClick();
    }

    public static final void onAnnouncementClicked(BaseActivity baseActivity, TextView textView, View view) {
        // While the channel screen's player is active, it handles the click instead.
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
        } else {
            // Storing the current time as the last-seen time means setupViews counts only
            // announcements created after this click, so the badge resets. Hiding the count here
            // gives the same result at once, without waiting for setupViews to run again.
            AppPreferences.INSTANCE.putLong(PrefKeys.KEY_ANNOUNCEMENT_TIME, System.currentTimeMillis());
            textView.setVisibility(View.GONE);
            baseActivity.startActivity(new Intent(baseActivity, AnnouncementActivity.class));
        }
    }

    /**
     * Asks for confirmation before leaving. Logout mode switches both the title and the message,
     * matching the exit or logout icon chosen in setupViews.
     */
    public static final void showExitDialog(final BaseActivity baseActivity, View view) {
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
            return;
        }
        new ConfirmDialog.Builder()
                .setTitle(baseActivity.settings.isLogoutMode() ? baseActivity.getResources().getString(R.string.logout_title) : baseActivity.getResources().getString(R.string.exit_title))
                .setMessage(baseActivity.settings.isLogoutMode() ? baseActivity.getResources().getString(R.string.logout_message) : baseActivity.getResources().getString(R.string.exit_message))
                .setPositiveButton(baseActivity.getResources().getString(R.string.dialog_yes), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // On Yes, the start screen is launched before this activity finishes;
                        // finish then disposes this activity's subscriptions.
                        ActivityNavigator.openStartScreen(baseActivity, false, false, true);
                        baseActivity.finish();
                        return Unit.INSTANCE;
                    }
                })
                .setNegativeButton(baseActivity.getResources().getString(R.string.dialog_no), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return Unit.INSTANCE;
                    }
                })
                .show(baseActivity);
    }

    /**
     * Emits TRUE on the settings' purchase event stream, then launches the purchase screen through
     * ActivityNavigator.
     */
    public static final void onPurchaseClicked(BaseActivity baseActivity, View view) {
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
        } else {
            baseActivity.settings.getPurchaseEvents().onNext(Boolean.TRUE);
            ActivityNavigator.launchPurchaseActivity(baseActivity, new Function1<Intent, Unit>() {
                // Adds nothing to the intent, so the purchase screen starts with the intent as
                // ActivityNavigator builds it.
                public final void configureIntent(@NotNull Intent intent) {
                }

                @Override
                public Unit invoke(Intent intent) {
                    configureIntent(intent);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Goes home through ActivityNavigator.launchHome unless the channel player is active.
     */
    public static final void openHome(BaseActivity baseActivity, View view) {
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
        } else {
            ActivityNavigator.launchHome(baseActivity);
        }
    }

    /**
     * Unlike the other header handlers, it has no active-player check. It logs a DASHBOARD event
     * named "Setting" with the SDK's analytics client, then opens settings with the arguments true
     * and -1.
     */
    public static final void onCountlySettingClicked(BaseActivity baseActivity, View view) {
        PurpleSDK.Companion.getCountly().logEvent(PSEventName.DASHBOARD.name(), "Setting");
        ActivityNavigator.openSettings(baseActivity, true, -1);
    }

    /**
     * Toggles the parental lock and keeps the icon's selected state equal to
     * settings.isParentalLocked(). Locking needs no PIN. Unlocking goes through
     * ParentalControlDialog and changes the setting only in its unlock callback, so a cancel
     * leaves the lock on.
     */
    public static final void onParentalLockToggle(final BaseActivity baseActivity, final ImageView imageView, View view) {
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
            return;
        }
        // Without a stored PIN the lock is never toggled. The user is sent to the parental-control
        // settings instead, to set one.
        if (AppPreferences.INSTANCE.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, "").length() == 0) {
            // Opens settings through the same navigator method the settings icon uses, here with
            // the arguments false and 3.
            ActivityNavigator.openSettings(baseActivity, false, 3);
            return;
        }
        if (baseActivity.settings.isParentalLocked()) {
            new ParentalControlDialog.Builder().setOnCancel(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return Unit.INSTANCE;
                }
            }).setOnUnlock(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    baseActivity.getSettings().setParentalLocked(false);
                    // The icon reads the value back from settings rather than using a literal
                    // false, so it shows whatever state was stored.
                    imageView.setSelected(baseActivity.getSettings().isParentalLocked());
                    ActivityNavigator.showToast(baseActivity, R.string.parental_lock_disabled, Toast.LENGTH_SHORT);
                    return Unit.INSTANCE;
                }
            }).show(baseActivity);
            return;
        }
        baseActivity.settings.setParentalLocked(true);
        imageView.setSelected(baseActivity.settings.isParentalLocked());
        ActivityNavigator.showToast(baseActivity, R.string.parental_lock_enabled, Toast.LENGTH_SHORT);
    }

    /**
     * Adds the fragment without a back stack entry, so Back does not remove it on its own. The tag
     * is the fragment's simple class name, so two fragments of the same class share a tag.
     */
    public final void addFragment(@NotNull Fragment fragment, int containerViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Unlike addFragment, the replacement is recorded on the back stack under the class name, so
     * Back restores the fragment it replaced.
     */
    public final void replaceFragment(@NotNull Fragment fragment, int containerViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Called from onCreate; until then the loader field stays null and the show, hide and text
     * helpers do nothing.
     */
    public final void createLoader() {
        this.loader = new LoaderDialog(this, null);
    }

    public final void setLoaderText(@NotNull String text) {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.setText(text);
        }
    }

    /**
     * Adds the view over the whole window with MATCH_PARENT in both directions, then loads the app
     * logo into whichever of the two logo views the layout has. The logo loads only for non-basic
     * builds, outside SplashActivity, when the app config enables the image and has a logo URL.
     * Each load cross-fades over 500 ms and lets Glide pick the disk cache policy.
     */
    public final void addContentViewWithLogo(@NotNull View view) {
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!AppFlags.isBasicBuild() && !(this instanceof SplashActivity) && this.settings.getAppConfig().getApp_img() && !StringSanitizer.isMissing(this.settings.getAppConfig().getApp_logo())) {
            ImageView logo = (ImageView) findViewById(R.id.img_app_logo);
            if (logo != null) {
                Glide.with(this).load(this.settings.getAppConfig().getApp_logo()).transition(DrawableTransitionOptions.withCrossFade(500)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(logo);
            }
            ImageView logoSecondary = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (logoSecondary != null) {
                Glide.with(this).load(this.settings.getAppConfig().getApp_logo()).transition(DrawableTransitionOptions.withCrossFade(500)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(logoSecondary);
            }
        }
    }

    @NotNull
    public final ScreenAnimator getAnimator() {
        return this.animator;
    }

    @NotNull
    public final AppData getSettings() {
        return this.settings;
    }

    @Nullable
    public final Context getContext() {
        return this.context;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void hideLoader() {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.hide();
        }
    }

    /**
     * Disposing any running timer first keeps at most one interval alive when onResume runs again.
     * Observable.interval emits 0, 1, 2 and so on every 3000 ms, the first after 3000 ms. The
     * ticks are counted on the io scheduler and delivered on the main thread.
     */
    public final void startAnnouncementTimer() {
        Disposable disposable = this.timerDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.timerDisposable = null;
        }
        this.timerDisposable = Observable.interval(3000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TickConsumer.INSTANCE);
    }

    /**
     * Clears the flag set by keepScreenOn, so the display may sleep again.
     */
    public final void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the display awake while this window is visible; clearKeepScreenOn undoes it.
     */
    public final void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void setAnimator(@NotNull ScreenAnimator screenAnimator) {
        this.animator = screenAnimator;
    }

    public final void setSettings(@NotNull AppData appData) {
        this.settings = appData;
    }

    public final void setContext(@Nullable Context context) {
        this.context = context;
    }

    /**
     * Lays the window out edge to edge and hides the status and navigation bars, which a swipe
     * brings back briefly. On API 28 and later the window also extends into cutout areas on the
     * short edges and ignores layout limits. Any exception is printed and ignored, so a failure
     * here does not stop onCreate.
     */
    public final void configureStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the shared header and footer views of the loaded layout. Each view is looked up by id
     * and skipped when absent, so screens with partial headers can call this. It has to run after
     * the content view is set, since findViewById finds nothing before that.
     */
    public final void setupViews() {
        // Styling applies only when the settings enable it: both titles get the text style and
        // both logos the image style.
        if (this.settings.isStyleEnabled()) {
            TextView titlePrimary = (TextView) findViewById(R.id.txt_title_primary);
            if (titlePrimary != null) {
                ViewExtensions.applyTextStyle(titlePrimary);
            }
            TextView titleSecondary = (TextView) findViewById(R.id.txt_title_secondary);
            if (titleSecondary != null) {
                ViewExtensions.applyTextStyle(titleSecondary);
            }
            ImageView logo = (ImageView) findViewById(R.id.img_app_logo);
            if (logo != null) {
                ViewExtensions.applyImageStyle(logo);
            }
            ImageView logoSecondary = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (logoSecondary != null) {
                ViewExtensions.applyImageStyle(logoSecondary);
            }
        }
        TextView versionLabel = (TextView) findViewById(R.id.txt_version);
        if (versionLabel != null) {
            // The version label shows the fixed text "V 1.0" only in basic builds and is hidden
            // otherwise.
            if (!AppFlags.isBasicBuild()) {
                versionLabel.setVisibility(View.GONE);
            } else {
                versionLabel.setVisibility(View.VISIBLE);
                versionLabel.setText("V 1.0");
            }
        }
        final TextView dateView = (TextView) findViewById(R.id.txt_date);
        final TextView timeView = (TextView) findViewById(R.id.txt_time);
        final TextView clockView = (TextView) findViewById(R.id.txt_clock);
        if (dateView != null) {
            // Fills date, time and clock once now; the subscription below keeps them current.
            dateView.setText(DateTimeUtils.getDateText(this));
        }
        if (timeView != null) {
            timeView.setText(DateTimeUtils.getTimeText(this));
        }
        if (clockView != null) {
            clockView.setText(DateTimeUtils.formatTime(System.currentTimeMillis()));
        }
        // The callback captures the three views found above, so updates go to these instances. The
        // subscription is disposed in finish or onDestroy.
        this.announceDisposable = this.settings.getTimeUpdates().subscribe(new Consumer<String>() {
            @Override
            public void accept(String it) {
                onTimeUpdate(it);
            }

            // A format change refreshes date and time; any other value is the current time text.
            private void onTimeUpdate(@NotNull String value) {
                if (AppData.TIME_FORMAT_CHANGED.equals(value)) {
                    if (dateView != null) {
                        dateView.setText(DateTimeUtils.getDateText(BaseActivity.this));
                    }
                    if (timeView != null) {
                        timeView.setText(DateTimeUtils.getTimeText(BaseActivity.this));
                    }
                } else {
                    if (clockView != null) {
                        clockView.setText(value);
                    }
                }
            }
        });
        ImageView homeButton = (ImageView) findViewById(R.id.img_home);
        if (homeButton != null) {
            // Home, settings, parental lock, exit and purchase clicks all route through the static
            // handlers above, passing this activity.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHome(BaseActivity.this, view);
                }
            });
        }
        // The settings, announcement and parental-lock icons are made visible only when the layout
        // code equals "L1"; for other codes they keep their existing visibility.
        if ("L1".equals(this.settings.getLayoutCode())) {
            ImageView announcementButton = (ImageView) findViewById(R.id.img_announcement);
            if (announcementButton != null) {
                announcementButton.setVisibility(View.VISIBLE);
            }
            ImageView settingsIcon = (ImageView) findViewById(R.id.img_settings);
            if (settingsIcon != null) {
                settingsIcon.setVisibility(View.VISIBLE);
            }
            ImageView settingsButton = (ImageView) findViewById(R.id.img_settings);
            if (settingsButton != null) {
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCountlySettingClicked(BaseActivity.this, view);
                    }
                });
            }
            ImageView parentalLockIcon = (ImageView) findViewById(R.id.img_parental_lock);
            if (parentalLockIcon != null) {
                parentalLockIcon.setVisibility(View.VISIBLE);
            }
            final ImageView parentalLockButton = (ImageView) findViewById(R.id.img_parental_lock);
            if (parentalLockButton != null) {
                // Starts the icon in the stored lock state; onParentalLockToggle keeps it in step
                // afterwards.
                parentalLockButton.setSelected(this.settings.isParentalLocked());
            }
            if (parentalLockButton != null) {
                parentalLockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onParentalLockToggle(BaseActivity.this, parentalLockButton, view);
                    }
                });
            }
        }
        if ("L1".equals(AppData.Companion.getInstance().getLayoutCode())) {
            final ImageView announcementButton = (ImageView) findViewById(R.id.img_announcement);
            if (announcementButton != null) {
                ArrayList<AppAnnounceModel> announceArray = this.settings.getAppConfig().getAnnounceArray();
                final TextView announcementCount = (TextView) findViewById(R.id.txt_announcement_count);
                // The icon is hidden when the config has no announcements. The count starts hidden
                // and is shown only when at least one announcement is newer than the last visit.
                announcementButton.setVisibility(!announceArray.isEmpty() ? View.VISIBLE : View.GONE);
                announcementCount.setVisibility(View.GONE);
                if (!announceArray.isEmpty() && announcementButton.getVisibility() == View.VISIBLE) {
                    // The last-seen time is stored by onAnnouncementClicked. It is 0 when the list
                    // was never opened, so every announcement dated after the epoch counts.
                    long lastSeen = AppPreferences.INSTANCE.getLong(PrefKeys.KEY_ANNOUNCEMENT_TIME, 0L);
                    // Count announcements created after the last time the list was opened.
                    int count = 0;
                    for (AppAnnounceModel appAnnounceModel : announceArray) {
                        // Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss and compared as
                        // milliseconds. For example, with lastSeen 1000 and announcements at 500,
                        // 1500 and 2000 ms, two are newer and the badge reads "2".
                        if (StringSanitizer.parseDateMillis(appAnnounceModel.getCreatedAt(), "yyyy-MM-dd HH:mm:ss") > lastSeen) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        announcementCount.setVisibility(View.VISIBLE);
                        announcementCount.setText(String.valueOf(count));
                    }
                }
                // Both the count and the icon open the announcements; the count forwards its click
                // to the icon.
                announcementCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        forwardClickToImage(announcementButton, view);
                    }
                });
                announcementButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAnnouncementClicked(BaseActivity.this, announcementCount, view);
                    }
                });
            }
        }
        View profileButton = findViewById(R.id.img_header_switch_profile);
        if (profileButton != null) {
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows a new ProfileDialog through this activity's fragment manager, tagged
                    // with the dialog's log tag.
                    ProfileDialog.Companion.newInstance().show(getSupportFragmentManager(), ProfileDialog.Companion.getLogTag());
                }
            });
        }
        ImageView exitButton = (ImageView) findViewById(R.id.img_exit);
        if (exitButton != null) {
            // The exit icon matches the dialog that showExitDialog will show: the logout icon in
            // logout mode, the exit icon otherwise.
            exitButton.setImageResource(!this.settings.isLogoutMode() ? R.drawable.ic_exit : R.drawable.ic_logout);
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitDialog(BaseActivity.this, view);
                }
            });
        }
        ImageView purchaseButton = (ImageView) findViewById(R.id.img_purchase);
        if (purchaseButton != null) {
            // Visibility follows settings.isPurchaseVisible(); the click handler is attached even
            // when the button is hidden.
            purchaseButton.setVisibility(this.settings.isPurchaseVisible() ? View.VISIBLE : View.GONE);
        }
        if (purchaseButton != null) {
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPurchaseClicked(BaseActivity.this, view);
                }
            });
        }
    }

    // Names the screens use for the members above.
    public final void setContentRoot(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setContentLayout(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setRootView(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setHeaderTitle(@NotNull String title) { setTitle(title); }
    public final void initHeader() { setupViews(); }
    public final void initBaseViews() { setupViews(); }
    /**
     * Both loader aliases show an empty text and make the loader cancelable.
     */
    public final void showLoader() { showLoader("", true); }
    public final void showLoading() { showLoader("", true); }
    public final void hideLoading() { hideLoader(); }
    public final AppData appData() { return this.settings; }
    public final AppData getAppViewModel() { return this.settings; }
    public final AppData getAppData() { return this.settings; }
    public final ImageLoader getImageLoader() { return ImageLoader.INSTANCE; }

    /** Full screen with the screen kept on, for playback. */
    public final void setupWindow() {
        configureStatusBar();
        keepScreenOn();
    }

    @Override
    public void attachBaseContext(@Nullable Context context) {
        // A null context is passed to super unchanged. Otherwise the context returned by
        // LocaleHelper becomes the base context, so resources this activity loads go through it.
        if (context != null) {
            context = LocaleHelper.INSTANCE.wrap(context);
        }
        super.attachBaseContext(context);
    }

    /**
     * Applies the same optional styling as setupViews, then handles the footer version label:
     * hidden in non-basic builds, and the fixed text "V 1.0" in basic ones.
     */
    public final void updateVersionLabel() {
        if (this.settings.isStyleEnabled()) {
            TextView titlePrimary = (TextView) findViewById(R.id.txt_title_primary);
            if (titlePrimary != null) {
                ViewExtensions.applyTextStyle(titlePrimary);
            }
            TextView titleSecondary = (TextView) findViewById(R.id.txt_title_secondary);
            if (titleSecondary != null) {
                ViewExtensions.applyTextStyle(titleSecondary);
            }
            ImageView logo = (ImageView) findViewById(R.id.img_app_logo);
            if (logo != null) {
                ViewExtensions.applyImageStyle(logo);
            }
            ImageView logoSecondary = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (logoSecondary != null) {
                ViewExtensions.applyImageStyle(logoSecondary);
            }
        }
        TextView footerVersion = (TextView) findViewById(R.id.txt_version_footer);
        if (footerVersion != null) {
            if (!AppFlags.isBasicBuild()) {
                footerVersion.setVisibility(View.GONE);
                return;
            }
            footerVersion.setVisibility(View.VISIBLE);
            footerVersion.setText("V 1.0");
        }
    }

    /**
     * Hides the title view for text that StringSanitizer.isEmptyText treats as empty and shows it
     * otherwise; the text is set either way. A layout without a txt_screen_title view is left
     * unchanged.
     */
    public final void setTitle(@NotNull final String title) {
        final TextView textView = (TextView) findViewById(R.id.txt_screen_title);
        if (textView != null) {
            textView.setVisibility(StringSanitizer.isEmptyText(title) ? View.GONE : View.VISIBLE);
        }
        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * Legal text appears only in basic builds. The HTML comes from the app config's legal message
     * and is parsed into styled text.
     */
    public final void setLegalText(@NotNull TextView textView) {
        if (!AppFlags.isBasicBuild()) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        // The flags overload of fromHtml exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(this.settings.getAppConfig().getLegal_msg(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(this.settings.getAppConfig().getLegal_msg()));
        }
        if (this.settings.isStyleEnabled()) {
            ViewExtensions.applyLegalTextStyle(textView);
        }
    }

    @Override
    public void finish() {
        // Both subscriptions are disposed before finishing, so no timer tick or time update
        // reaches the views of a closing screen. onDestroy repeats this, and the null reset turns
        // the second pass into a no-op.
        Disposable disposable = this.announceDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.announceDisposable = null;
        }
        Disposable disposable2 = this.timerDisposable;
        if (disposable2 != null) {
            disposable2.dispose();
            this.timerDisposable = null;
        }
        super.finish();
    }

    public final void dismissLoader() {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }
    }

    /**
     * Does nothing before createLoader has run; the text and the cancelable flag are passed
     * through to the loader.
     */
    public final void showLoader(@NotNull String text, boolean cancelable) {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.show(text, cancelable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Each step prepares what later calls need. The context is set first. For non-basic builds
        // the root layout is built, so later setupViews calls can find header views. Then the
        // window is made full screen and the loader created. The animator is created before being
        // registered, recursively, for lifecycle events of this activity's fragments and their
        // nested fragments.
        this.context = this;
        if (!AppFlags.isBasicBuild()) {
            setContentView(new RootLayout(this).build());
        }
        configureStatusBar();
        createLoader();
        setAnimator(AnimatorProvider.INSTANCE.create());
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(getAnimator(), true);
    }

    @Override
    public void onDestroy() {
        Disposable disposable = this.announceDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.announceDisposable = null;
        }
        Disposable disposable2 = this.timerDisposable;
        if (disposable2 != null) {
            disposable2.dispose();
            this.timerDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the timer while the screen is not in front; onResume starts a new one.
        Disposable disposable = this.timerDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.timerDisposable = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads settings with this activity when either language count is zero or less, then
        // restarts the timer that onPause stopped.
        if (Languages.INSTANCE.getPrimaryCount() <= 0 || Languages.INSTANCE.getSecondaryCount() <= 0) {
            this.settings.reload(this);
        }
        startAnnouncementTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocaleHelper.INSTANCE.wrap(this);
        // Starts the analytics session for this activity; onStop ends it, so the two calls stay
        // paired with the screen's visibility.
        PurpleSDK.Companion.getCountly().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PurpleSDK.Companion.getCountly().onStop();
    }
}
