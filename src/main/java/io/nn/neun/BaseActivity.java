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
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nBaseActivity.kt\nKotlin\n*S Kotlin\n*F\n+ 1 BaseActivity.kt\ncom/alletec/player/utils_base/BaseActivity\n+ 2 View.kt\nandroidx/core/view/ViewKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,503:1\n262#2,2:504\n262#2,2:506\n262#2,2:508\n262#2,2:510\n262#2,2:512\n262#2,2:514\n262#2,2:516\n262#2,2:518\n262#2,2:520\n262#2,2:522\n262#2,2:524\n260#2:526\n262#2,2:531\n262#2,2:533\n262#2,2:535\n262#2,2:538\n1774#3,4:527\n1#4:537\n*S KotlinDebug\n*F\n+ 1 BaseActivity.kt\ncom/alletec/player/utils_base/BaseActivity\n*L\n117#1:504,2\n119#1:506,2\n136#1:508,2\n138#1:510,2\n157#1:512,2\n159#1:514,2\n189#1:516,2\n191#1:518,2\n197#1:520,2\n236#1:522,2\n238#1:524,2\n240#1:526\n249#1:531,2\n333#1:533,2\n350#1:535,2\n268#1:538,2\n244#1:527,4\n*E\n")
public class BaseActivity extends FragmentActivity {

    @Nullable
    public Disposable announceDisposable;

    @Nullable
    public Disposable timerDisposable;

    public ScreenAnimator animator;

    @Nullable
    public Context context;

    @Nullable
    public LoaderDialog loader;

    @NotNull
    public AppData settings;
    public final String tag;
    public final String TAG;

    public BaseActivity() {
        // The tag is the runtime subclass's simple name, for example "SplashActivity", not
        // "BaseActivity".
        this.tag = getClass().getSimpleName();
        this.TAG = this.tag;
        this.settings = AppData.Companion.getInstance();
    }

    public static final class TickConsumer implements Consumer<Long> {
        public static final TickConsumer INSTANCE = new TickConsumer();

        // The emitted tick is ignored.
        public final void onTick(long value) {
        }

        @Override
        public void accept(Long value) {
            onTick(value.longValue());
        }
    }

    /**
     * Clicks on the count badge act as clicks on the announcement icon.
     */
    public static final void forwardClickToImage(ImageView imageView, View view) {
        imageView.performClick();
    }

    public static final void onAnnouncementClicked(BaseActivity baseActivity, TextView textView, View view) {
        Unit handled = null;
        // While the channel screen's player is active, it handles the click instead.
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
            handled = Unit.INSTANCE;
        }
        if (handled == null) {
            // Storing the current time here means the badge computed in setupViews only counts
            // announcements created after this click. The badge is also hidden at once instead of
            // waiting for the next setupViews.
            AppPreferences.INSTANCE.putLong(PrefKeys.KEY_ANNOUNCEMENT_TIME, System.currentTimeMillis());
            textView.setVisibility(8);
            baseActivity.startActivity(new Intent(baseActivity, AnnouncementActivity.class));
        }
    }

    public static final void showExitDialog(final BaseActivity baseActivity, View view) {
        Unit handled = null;
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        // On the channel screen with an active player, the player takes the click and no dialog is
        // shown.
        if (channelActivity != null) {
            if (channelActivity.isPlayerActive()) {
                ActivityNavigator.handleActivePlayer(baseActivity);
                handled = Unit.INSTANCE;
            }
            if (handled != null) {
                return;
            }
        }
        new ConfirmDialog.Builder()
                .setTitle(baseActivity.settings.isLogoutMode() ? baseActivity.getResources().getString(R.string.logout_title) : baseActivity.getResources().getString(R.string.exit_title))
                .setMessage(baseActivity.settings.isLogoutMode() ? baseActivity.getResources().getString(R.string.logout_message) : baseActivity.getResources().getString(R.string.exit_message))
                .setPositiveButton(baseActivity.getResources().getString(R.string.dialog_yes), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Choosing Yes opens the start screen and then finishes this activity.
                        // Choosing No only dismisses the dialog.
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

    public static final void onSettingsClicked(BaseActivity baseActivity, View view) {
        Unit handled = null;
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
            handled = Unit.INSTANCE;
        }
        if (handled == null) {
            // A true value is emitted on the purchase events stream before the purchase activity
            // is launched.
            baseActivity.settings.getPurchaseEvents().onNext(Boolean.TRUE);
            ActivityNavigator.launchPurchaseActivity(baseActivity, new Function1<Intent, Unit>() {
                // The purchase intent is launched with no extras.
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

    public static final void openHome(BaseActivity baseActivity, View view) {
        Unit handled = null;
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null && channelActivity.isPlayerActive()) {
            ActivityNavigator.handleActivePlayer(baseActivity);
            handled = Unit.INSTANCE;
        }
        if (handled == null) {
            ActivityNavigator.launchHome(baseActivity);
        }
    }

    public static final void onCountlySettingClicked(BaseActivity baseActivity, View view) {
        // The analytics event is logged before settings open, so it is recorded even if navigation
        // fails.
        PurpleSDK.Companion.getCountly().logEvent(PSEventName.DASHBOARD.name(), "Setting");
        ActivityNavigator.openSettings(baseActivity, true, -1);
    }

    public static final void onParentalLockToggle(final BaseActivity baseActivity, final ImageView imageView, View view) {
        ShowChannelDetailActivity channelActivity = baseActivity instanceof ShowChannelDetailActivity ? (ShowChannelDetailActivity) baseActivity : null;
        if (channelActivity != null) {
            Unit handled = null;
            if (channelActivity.isPlayerActive()) {
                ActivityNavigator.handleActivePlayer(baseActivity);
                handled = Unit.INSTANCE;
            }
            if (handled != null) {
                return;
            }
        }
        // Without a stored PIN the lock is never toggled. The user is sent to settings instead,
        // presumably to set one.
        if (AppPreferences.INSTANCE.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD, "").length() == 0) {
            ActivityNavigator.openSettings(baseActivity, false, 3);
            return;
        }
        // Unlocking requires the PIN dialog, and cancelling leaves the lock on. Locking, below,
        // happens at once with no PIN.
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
                    // The icon's selected state mirrors the stored lock flag, which was just read
                    // back after writing.
                    imageView.setSelected(baseActivity.getSettings().isParentalLocked());
                    ActivityNavigator.showToast(baseActivity, R.string.parental_lock_disabled, 0);
                    return Unit.INSTANCE;
                }
            }).show(baseActivity);
            return;
        }
        baseActivity.settings.setParentalLocked(true);
        imageView.setSelected(baseActivity.settings.isParentalLocked());
        ActivityNavigator.showToast(baseActivity, R.string.parental_lock_enabled, 0);
    }

    public static void showLoaderDefault(BaseActivity baseActivity, String str, boolean z, int i, Object obj) {
        // A non-null last argument is rejected with an exception.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoader");
        }
        // Bit 2 of the mask marks the second argument as defaulted, so the loader is shown with
        // true unless a value is passed.
        if ((i & 2) != 0) {
            z = true;
        }
        baseActivity.showLoader(str, z);
    }

    public final void addFragment(@NotNull Fragment fragment, int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's class simple name is used as its tag, so two fragments of one class share
        // a tag.
        transaction.add(i, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    public final void replaceFragment(@NotNull Fragment fragment, int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(i, fragment, fragment.getClass().getSimpleName());
        // Unlike addFragment, this transaction can be popped with Back. The back-stack entry is
        // named after the fragment class.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    public final void createLoader() {
        this.loader = new LoaderDialog(this, null);
    }

    public final void setLoaderText(@NotNull String str) {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.setText(str);
        }
    }

    public final void addContentViewWithLogo(@NotNull View view) {
        // The view must be added before the logo views can be found by id. Both dimensions use
        // MATCH_PARENT.
        addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        // The logo is loaded only outside basic builds, never on the splash screen, and only when
        // the config enables images and provides a logo.
        if (!AppFlags.isBasicBuild() && !(this instanceof SplashActivity) && this.settings.getAppConfig().getApp_img() && !StringSanitizer.isMissing(this.settings.getAppConfig().getApp_logo())) {
            ImageView imageView = (ImageView) findViewById(R.id.img_app_logo);
            if (imageView != null) {
                // Both logo views load the same image with a 500 ms cross-fade.
                Glide.with(this).load(this.settings.getAppConfig().getApp_logo()).transition(DrawableTransitionOptions.withCrossFade(500)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
            ImageView imageView2 = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (imageView2 != null) {
                Glide.with(this).load(this.settings.getAppConfig().getApp_logo()).transition(DrawableTransitionOptions.withCrossFade(500)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView2);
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

    public final void startAnnouncementTimer() {
        // Any running timer is disposed before a new one is made, so repeated onResume calls never
        // leave two subscriptions running. onPause disposes it again.
        Disposable disposable = this.timerDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.timerDisposable = null;
        }
        // The interval ticks every 3000 ms on a background scheduler and is delivered on the main
        // thread.
        this.timerDisposable = Observable.interval(3000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TickConsumer.INSTANCE);
    }

    public final void clearKeepScreenOn() {
        getWindow().clearFlags(128);
    }

    public final void keepScreenOn() {
        getWindow().addFlags(128);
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

    public final void configureStatusBar() {
        // Any failure while adjusting the window is only printed, and the activity continues with
        // its window partly configured.
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and above, content may extend into the display cutout along the short
                // edges, and the window may lay out beyond screen limits.
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setFlags(512, 512);
            }
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            // The system bars are hidden and come back briefly when the user swipes.
            controller.setSystemBarsBehavior(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clock views are filled once here, and later values come from the time-updates stream.
     */
    public final void setupViews() {
        if (this.settings.isStyleEnabled()) {
            TextView textView5 = (TextView) findViewById(R.id.txt_title_primary);
            if (textView5 != null) {
                ViewExtensions.applyTextStyle(textView5);
            }
            TextView textView6 = (TextView) findViewById(R.id.txt_title_secondary);
            if (textView6 != null) {
                ViewExtensions.applyTextStyle(textView6);
            }
            ImageView imageView3 = (ImageView) findViewById(R.id.img_app_logo);
            if (imageView3 != null) {
                ViewExtensions.applyImageStyle(imageView3);
            }
            ImageView imageView4 = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (imageView4 != null) {
                ViewExtensions.applyImageStyle(imageView4);
            }
        }
        TextView textView7 = (TextView) findViewById(R.id.txt_version);
        if (textView7 != null) {
            if (!AppFlags.isBasicBuild()) {
                // The version label is shown only in basic builds.
                textView7.setVisibility(8);
            } else {
                textView7.setVisibility(0);
                textView7.setText("V 1.0");
            }
        }
        final TextView textView8 = (TextView) findViewById(R.id.txt_date);
        final TextView textView9 = (TextView) findViewById(R.id.txt_time);
        final TextView textView10 = (TextView) findViewById(R.id.txt_clock);
        if (textView8 != null) {
            textView8.setText(DateTimeUtils.getDateText(this));
        }
        if (textView9 != null) {
            textView9.setText(DateTimeUtils.getTimeText(this));
        }
        if (textView10 != null) {
            textView10.setText(DateTimeUtils.formatTime(System.currentTimeMillis()));
        }
        this.announceDisposable = this.settings.getTimeUpdates().subscribe(new Consumer<String>() {
            @Override
            public void accept(String it) {
                onTimeUpdate(it);
            }

            // A format change refreshes date and time; any other value is the current time text.
            private void onTimeUpdate(@NotNull String str) {
                if ("update_time_format_setting".equals(str)) {
                    TextView textView11 = textView8;
                    if (textView11 != null) {
                        textView11.setText(DateTimeUtils.getDateText(BaseActivity.this));
                    }
                    TextView textView12 = textView9;
                    if (textView12 != null) {
                        textView12.setText(DateTimeUtils.getTimeText(BaseActivity.this));
                    }
                } else {
                    TextView textView13 = textView10;
                    if (textView13 != null) {
                        textView13.setText(str);
                    }
                }
            }
        });
        ImageView imageView5 = (ImageView) findViewById(R.id.img_home);
        if (imageView5 != null) {
            imageView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHome(BaseActivity.this, view);
                }
            });
        }
        // The announcement, settings and parental lock controls appear only in layout "L1".
        if ("L1".equals(this.settings.getLayoutCode())) {
            ImageView imageView6 = (ImageView) findViewById(R.id.img_announcement);
            if (imageView6 != null) {
                imageView6.setVisibility(0);
            }
            ImageView imageView7 = (ImageView) findViewById(R.id.img_settings);
            if (imageView7 != null) {
                imageView7.setVisibility(0);
            }
            ImageView imageView8 = (ImageView) findViewById(R.id.img_settings);
            if (imageView8 != null) {
                imageView8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCountlySettingClicked(BaseActivity.this, view);
                    }
                });
            }
            ImageView imageView11 = (ImageView) findViewById(R.id.img_parental_lock);
            if (imageView11 != null) {
                imageView11.setVisibility(0);
            }
            final ImageView imageView12 = (ImageView) findViewById(R.id.img_parental_lock);
            if (imageView12 != null) {
                imageView12.setSelected(this.settings.isParentalLocked());
            }
            if (imageView12 != null) {
                imageView12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onParentalLockToggle(BaseActivity.this, imageView12, view);
                    }
                });
            }
        }
        // This check reads the shared AppData instance, not this.settings. The two agree unless
        // setSettings has replaced the field.
        if ("L1".equals(AppData.Companion.getInstance().getLayoutCode())) {
            final ImageView imageView13 = (ImageView) findViewById(R.id.img_announcement);
            if (imageView13 != null) {
                ArrayList<AppAnnounceModel> announceArray = this.settings.getAppConfig().getAnnounceArray();
                final TextView textView14 = (TextView) findViewById(R.id.txt_announcement_count);
                imageView13.setVisibility(!announceArray.isEmpty() ? 0 : 8);
                // A layout that has img_announcement must also have txt_announcement_count,
                // because the count view is used here with no null check. It starts hidden and is
                // shown only when the count below is positive.
                textView14.setVisibility(8);
                if (!announceArray.isEmpty() && imageView13.getVisibility() == 0) {
                    // The last-seen time is stored when the announcement list is opened. It
                    // defaults to 0, so before the first opening every announcement with a later
                    // parsed date is counted.
                    long lastSeen = AppPreferences.INSTANCE.getLong(PrefKeys.KEY_ANNOUNCEMENT_TIME, 0L);
                    // Count announcements created after the last time the list was opened.
                    int count = 0;
                    for (AppAnnounceModel appAnnounceModel : announceArray) {
                        // For example, with lastSeen 1000 and creation times 900, 1500 and 2000,
                        // two are newer and the badge reads "2".
                        if (StringSanitizer.parseDateMillis(appAnnounceModel.getCreatedAt(), "yyyy-MM-dd HH:mm:ss") > lastSeen) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        textView14.setVisibility(0);
                        textView14.setText(String.valueOf(count));
                    }
                }
                textView14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        forwardClickToImage(imageView13, view);
                    }
                });
                imageView13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAnnouncementClicked(BaseActivity.this, textView14, view);
                    }
                });
            }
        }
        View profileButton = findViewById(R.id.img_header_switch_profile);
        if (profileButton != null) {
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileDialog.Companion.newInstance().show(getSupportFragmentManager(), ProfileDialog.Companion.getLogTag());
                }
            });
        }
        ImageView imageView9 = (ImageView) findViewById(R.id.img_exit);
        if (imageView9 != null) {
            // The icon and the dialog text both follow logout mode.
            imageView9.setImageResource(!this.settings.isLogoutMode() ? R.drawable.ic_exit : R.drawable.ic_logout);
        }
        if (imageView9 != null) {
            imageView9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitDialog(BaseActivity.this, view);
                }
            });
        }
        ImageView imageView10 = (ImageView) findViewById(R.id.img_purchase);
        if (imageView10 != null) {
            // The purchase button is shown or hidden by settings, and its click listener is
            // attached in both cases.
            imageView10.setVisibility(this.settings.isPurchaseVisible() ? 0 : 8);
        }
        if (imageView10 != null) {
            imageView10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSettingsClicked(BaseActivity.this, view);
                }
            });
        }
    }

    // Names the screens use for the members above.
    public final void setContentRoot(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setContentLayout(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setRootView(@NotNull View view) { addContentViewWithLogo(view); }
    public final void setHeaderTitle(@NotNull String str) { setTitle(str); }
    public final void initHeader() { setupViews(); }
    public final void initBaseViews() { setupViews(); }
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
        // The locale wrapper is applied before the base context is attached, so resources resolve
        // in the selected language. A null context is passed through unchanged.
        if (context != null) {
            context = LocaleHelper.INSTANCE.wrap(context);
        }
        super.attachBaseContext(context);
    }

    public final void updateVersionLabel() {
        if (this.settings.isStyleEnabled()) {
            TextView textView = (TextView) findViewById(R.id.txt_title_primary);
            if (textView != null) {
                ViewExtensions.applyTextStyle(textView);
            }
            TextView textView2 = (TextView) findViewById(R.id.txt_title_secondary);
            if (textView2 != null) {
                ViewExtensions.applyTextStyle(textView2);
            }
            ImageView imageView = (ImageView) findViewById(R.id.img_app_logo);
            if (imageView != null) {
                ViewExtensions.applyImageStyle(imageView);
            }
            ImageView imageView2 = (ImageView) findViewById(R.id.img_app_logo_secondary);
            if (imageView2 != null) {
                ViewExtensions.applyImageStyle(imageView2);
            }
        }
        TextView textView3 = (TextView) findViewById(R.id.txt_version_footer);
        if (textView3 != null) {
            // Outside basic builds the footer is hidden and the method returns. This is its last
            // step, so the early return skips nothing else.
            if (!AppFlags.isBasicBuild()) {
                textView3.setVisibility(8);
                return;
            }
            textView3.setVisibility(0);
            textView3.setText("V 1.0");
        }
    }

    public final void setTitle(@NotNull final String str) {
        final TextView textView = (TextView) findViewById(R.id.txt_screen_title);
        if (textView != null) {
            // An empty title hides the view, but the text is still assigned.
            textView.setVisibility(StringSanitizer.isEmptyText(str) ? 8 : 0);
        }
        if (textView != null) {
            textView.setText(str);
        }
    }

    public final void setLegalText(@NotNull TextView textView) {
        // Legal text is shown only in basic builds.
        if (!AppFlags.isBasicBuild()) {
            textView.setVisibility(8);
            return;
        }
        textView.setVisibility(0);
        // The flags overload of fromHtml exists from API 24. 63 is FROM_HTML_MODE_COMPACT, and
        // older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(this.settings.getAppConfig().getLegal_msg(), 63));
        } else {
            textView.setText(Html.fromHtml(this.settings.getAppConfig().getLegal_msg()));
        }
        if (this.settings.isStyleEnabled()) {
            ViewExtensions.applyLegalTextStyle(textView);
        }
    }

    @Override
    public void finish() {
        // The subscriptions are released in finish so no updates reach the views once the activity
        // is finishing. Each field is set to null so onDestroy does not dispose the same
        // subscription twice.
        Disposable disposable = this.announceDisposable;
        if (disposable != null) {
            if (disposable != null) {
                disposable.dispose();
            }
            this.announceDisposable = null;
        }
        Disposable disposable2 = this.timerDisposable;
        if (disposable2 != null) {
            if (disposable2 != null) {
                disposable2.dispose();
            }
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

    public final void showLoader(@NotNull String str, boolean z) {
        LoaderDialog loaderDialog = this.loader;
        if (loaderDialog != null) {
            loaderDialog.show(str, z);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // The loader and animator are created here, so before onCreate the loader helpers do
        // nothing and getAnimator returns null despite its annotation.
        super.onCreate(bundle);
        this.context = this;
        // Only non-basic builds install the root layout here. Basic builds must set their own
        // content view.
        if (!AppFlags.isBasicBuild()) {
            setContentView(new RootLayout(this).build());
        }
        configureStatusBar();
        createLoader();
        setAnimator(AnimatorProvider.INSTANCE.create());
        // The animator is registered recursively, so it also receives callbacks for child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(getAnimator(), true);
    }

    @Override
    public void onDestroy() {
        // This releases the same two subscriptions as finish, for when the activity is destroyed
        // without finish being called.
        Disposable disposable = this.announceDisposable;
        if (disposable != null) {
            if (disposable != null) {
                disposable.dispose();
            }
            this.announceDisposable = null;
        }
        Disposable disposable2 = this.timerDisposable;
        if (disposable2 != null) {
            if (disposable2 != null) {
                disposable2.dispose();
            }
            this.timerDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the timer stops while paused. The time-update subscription stays active until
        // finish or onDestroy.
        Disposable disposable = this.timerDisposable;
        if (disposable != null) {
            if (disposable != null) {
                disposable.dispose();
            }
            this.timerDisposable = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded when either language count is zero or less, and left alone when
        // both are positive.
        if (Languages.INSTANCE.getPrimaryCount() <= 0 || Languages.INSTANCE.getSecondaryCount() <= 0) {
            this.settings.reload(this);
        }
        startAnnouncementTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocaleHelper.INSTANCE.wrap(this);
        PurpleSDK.Companion.getCountly().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PurpleSDK.Companion.getCountly().onStop();
    }
}
