/*
 * Drives a test screen for a speech engine: it takes a voice package from saved state or the
 * launching intent, checks that package's install state and version against this library, and then
 * either launches the package, offers a store dialog, or creates a TextToSpeech instance. Once
 * ttsInitStatus is SUCCESS, verifyEngine probes the settings with an empty utterance, enables the
 * text field and speak button, and registers for utterance completion. Speaking reads rate, pitch,
 * text, locale and engine from the sliders and the voice registry, or from intent extras when any
 * override extra is present. One dialog at a time is tracked through dialogId, and the speaking
 * flag toggles the speak button between speak and stop.
 */
package com.brinetec.ttslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.tts.TextToSpeechBeta;
import com.brinetec.tts.commonlib.DeviceUtils;
import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.engine.Response;
import com.brinetec.ttslib.engine.TTSServiceActivation;
import com.brinetec.ttslib.packages.InstallState;
import com.brinetec.ttslib.packages.VoicePackage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity that lets the user try out the TTS engine.
 */
public class BrinetecGui extends Activity implements TextToSpeech.OnUtteranceCompletedListener,
	View.OnClickListener, com.google.tts.e, Observer {
    
    /**
     * Id of the dialog currently tracked, or 0 when none; onCreateDialog refuses to build another
     * while it is nonzero.
     */
    int dialogId = 0;
    /**
     * Dialog id requested while another was tracked; onCreateDialog records it here instead of
     * building it.
     */
    int pendingDialogId = 0;
    /**
     * Arguments for dialogs 14 and 17, read by onCreateDialog under the keys app_package and
     * marketLink; onCreate sets it right before calling showDialog.
     */
    private Bundle dialogArgs = null;
    
    private TextToSpeech tts = null;
    /**
     * True between a successful speak in onClick and resetPlayButton; decides whether a click
     * stops speech or starts it.
     */
    private boolean speaking = false;
    /**
     * Starts as ERROR so verifyEngine does nothing until this becomes SUCCESS.
     */
    int ttsInitStatus = TextToSpeech.ERROR;

    /**
     * Set in onCreate when any of the seven override extras is present; each getter then prefers
     * its own extra when that extra exists and falls back to the UI otherwise.
     */
    private boolean hasExtraOverrides = false;
    
    ImageView flagView;
    
    String voicePackage;
    
    TTSServiceActivation serviceActivation;

    /**
     * Bound in onCreate and unbound in onDestroy.
     */
    private final ServiceConnection serviceConnection = new ActivationServiceConnection(this);

    /**
     * The language code is pl when the device locale's ISO-3 language is pol and en_US otherwise,
     * and it fills both placeholders of the URL template.
     */
    private void setupFaqLink(TextView faqView) {
    	Locale currentLocale = faqView.getResources().getConfiguration().locale;
    	String local = "en_US";
    	if(currentLocale.getISO3Language().toLowerCase().equals("pol")) {
    		local = "pl";
    	}
     	
    	String faqUrl = String.format("http://faq.example/pkb_mobile?l=%1$s#home/l:%1$s", local);
    	
    	// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod on the next line
    	// makes that span respond to taps.
    	faqView.setText(Html.fromHtml("<a href=\"" + faqUrl + "\">" + getString(StringIds.faqLink) + "</a>"));
    	faqView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "onCreate");
        }
        
        setContentView(LayoutIds.main);

        SlidingDrawer downloadMenu = (SlidingDrawer) findViewById(ViewIds.drawer);
        flagView = (ImageView) findViewById(ViewIds.drawerHandle);

        downloadMenu.setOnDrawerOpenListener(new DrawerOpenedListener(this));
        downloadMenu.setOnDrawerCloseListener(new DrawerClosedListener(this));
        
        setupFaqLink((TextView) findViewById(ViewIds.faqLink));
        
        // Only the presence of an extra is checked, so an extra with an empty or unparsable value
        // still turns on override mode.
        for (String intentExtra : new String[] { "engine", "file", "language", "pitch", "rate", "text", "ttsextended" }) {
            if (hasIntentExtra(intentExtra)) {
                hasExtraOverrides = true;
                break;
            }
        }

        final EditText textField = getTextField();
        // Kept disabled until verifyEngine finds a working engine; onResume treats this disabled
        // state as the signal to verify again.
        textField.setEnabled(false);

        String intentExtra = getIntentExtra("welcome_text");
        if (intentExtra != null) {
            textField.setText(intentExtra);
        }

        intentExtra = getIntentExtra("app_name");
        if (intentExtra != null) {
            ((TextView) findViewById(ViewIds.appName)).setText(intentExtra);
        }

        intentExtra = getIntentExtra("voice_info");
        if (intentExtra != null) {
            ((TextView) findViewById(ViewIds.voiceInfo)).setText(intentExtra);
        }

        String appIconStr = getIntentExtra("app_icon");
        setFlagImage(appIconStr);

        final Button speakButton = getPlayButton();
        speakButton.setOnClickListener(this);
        
        // The speak button stays inert until verifyEngine enables it.
        speakButton.setClickable(false);
        speakButton.setEnabled(false);
        
        final SeekBar speedSeekBar = getRateSeekBar();
        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
        
        // Both sliders span 0..100 and start at 50, which getSpeechRate maps to a rate of 1.0 and
        // getPitch to 50/51, about 0.98.
        speedSeekBar.setMax(100);
        speedSeekBar.setProgress(speedSeekBar.getMax() / 2);
        
        final SeekBar pitchSeekBar = getPitchSeekBar();
        pitchSeekBar.setOnSeekBarChangeListener(new PitchSeekBarListener(this));
        
        pitchSeekBar.setMax(100);
        pitchSeekBar.setProgress(pitchSeekBar.getMax() / 2);

        String vPkg = getIntentExtra("VoicePackage"); 
        // A package saved by onSaveInstanceState wins over the intent extra, so a recreated
        // activity keeps its earlier choice, even a null one.
        if (savedInstanceState != null && savedInstanceState.containsKey("useDefltVPkg")) 
            voicePackage = savedInstanceState.getString("useDefltVPkg");
        else if (vPkg != null)
            voicePackage = vPkg;
        else
            voicePackage = null;

        // The service is started as well as bound, so its lifetime is not tied to this binding
        // alone.
        startService(new Intent(this, TTSServiceActivation.class));
        bindService(new Intent(this, TTSServiceActivation.class), serviceConnection, BIND_AUTO_CREATE);

        if (voicePackage == null) {
        	// No voice package given; offer to look for one in the market
        	dialogArgs = new Bundle();
            // Dialog 14 gets only a marketLink here; app_package stays unset, so the market dialog
            // receives a null package name.
            dialogArgs.putInt("dlg", 14);
            dialogArgs.putString("marketLink", "search?q=pub:\"Sample Voice Publisher\"");
            showDialog(14);

        } else {
            final AppBrinetecAndroidLib app = (AppBrinetecAndroidLib) getApplication();
            // The registry is keyed by package name; a package missing from it ends the activity.
            Map<String, VoicePackage> map = app.getVoiceRegistry().loadPackages();

        	final VoicePackage voice = map.get(voicePackage);
            if (voice == null) {
            	Log.e("BrinetecGui", "Failed to get voice data");
            	finish();
            }	
            else 
            if (voice.getState() != InstallState.FULL_INSTALLED) {
                // Not fully installed: the voice package's own launcher activity is prepared, and
                // unflattenFromString resolves the relative class name .BrinetecVoice against
                // voicePackage.
                Intent runner = new Intent(Intent.ACTION_MAIN); 
                runner.setComponent(ComponentName.unflattenFromString(voicePackage + "/.BrinetecVoice")); 
                runner.addCategory(Intent.CATEGORY_LAUNCHER);

                // The version codes of the voice package and of this library's package decide the
                // next step: equal codes launch the voice package, an older voice package gets
                // dialog 14 to update it, and a newer one gets dialog 17 to update the library.
                PackageInfo pkgLibInfo = DeviceUtils.getPackageInfo2(this, voicePackage);
                PackageInfo pkgInfo = DeviceUtils.getBrinetecPackageInfo(this);

                if (pkgLibInfo == null || pkgInfo == null ) {
                    Log.e("BrinetecGui", "Failed to read packages data"); 
                    finish();
                }
                else if (pkgLibInfo.versionCode == pkgInfo.versionCode) {                
                	// Forwards the caller's dont_return_to_gui flag, defaulting to false, to the
                	// voice package.
                	runner.putExtra("dont_return_to_gui", getIntent().getBooleanExtra("dont_return_to_gui", false));
                    startActivity(runner);
                    finish();
                }
                else {
                    dialogArgs = new Bundle();
                    if (pkgLibInfo.versionCode < pkgInfo.versionCode){
                        dialogArgs.putInt("dlg", 14);
                        dialogArgs.putString("app_package", voicePackage);
                    }
                    else {
                    	dialogArgs.putInt("dlg", 17);
                        dialogArgs.putString("app_package", pkgInfo.packageName);
                    }
                    showDialog(dialogArgs.getInt("dlg"));
                }
            }
            else {
            	// Fully installed: this is the only path in onCreate that creates the speech
            	// engine.
            	initTts();
            }
        }
    }

    /**
     * Codes match case-insensitively, so EN_US and en_us give the same flag; a null or unlisted
     * code leaves the icon as the layout set it.
     */
    private void setFlagImage(String appIconStr) {
        if (appIconStr != null) {
            ImageView imageView = (ImageView) findViewById(ViewIds.appIcon);
            if (appIconStr.equalsIgnoreCase("en_us")) {
                imageView.setImageResource(DrawableIds.flagEnUs);
            } else if (appIconStr.equalsIgnoreCase("en_gb")) {
                imageView.setImageResource(DrawableIds.flagEnGb);
            } else if (appIconStr.equalsIgnoreCase("pl")) {
                imageView.setImageResource(DrawableIds.flagPl);
            } else if (appIconStr.equalsIgnoreCase("de")) {
                imageView.setImageResource(DrawableIds.flagDe);
            } else if (appIconStr.equalsIgnoreCase("es")) {
                imageView.setImageResource(DrawableIds.flagEs);
            } else if (appIconStr.equalsIgnoreCase("es_us")) {
                imageView.setImageResource(DrawableIds.flagEsUs);
            } else if (appIconStr.equalsIgnoreCase("fr")) {
                imageView.setImageResource(DrawableIds.flagFr);
            } else if (appIconStr.equalsIgnoreCase("ro")) {
                imageView.setImageResource(DrawableIds.flagRo);
            } else if (appIconStr.equalsIgnoreCase("cy")) {
                imageView.setImageResource(DrawableIds.flagCy);
            } else if (appIconStr.equalsIgnoreCase("en_wls")) {
                imageView.setImageResource(DrawableIds.flagEnWls);
            } else if (appIconStr.equalsIgnoreCase("en_au")) {
                imageView.setImageResource(DrawableIds.flagEnAu);
            } else if (appIconStr.equalsIgnoreCase("it")) {
                imageView.setImageResource(DrawableIds.flagIt);
            } else if (appIconStr.equalsIgnoreCase("is")) {
                imageView.setImageResource(DrawableIds.flagIs);
            } 
        }
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        // Asks again for the dialog that onPause removed; dialogId keeps its value across the
        // pause.
        if (dialogId !=0 ) {
            showDialog(dialogId);
        }
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "onResume");
        }
        // Verification repeats on each resume until it has enabled the text field, so returning
        // from the TTS settings screen checks the engine again.
        if (!getTextField().isEnabled()) {
            verifyEngine();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "onPause");
        }

        // removeDialog discards the cached instance, so the next showDialog goes through
        // onCreateDialog again.
        if (dialogId != 0) 
            removeDialog(dialogId);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "onSavedInstanceState");
        }
        // Saved even when null; onCreate treats the presence of the key, not its value, as the
        // choice.
        outState.putString("useDefltVPkg", voicePackage);
        super.onSaveInstanceState(outState);
    }
    
    private void initTts() {
        // Creates the engine once; later calls keep the existing instance.
        if (tts == null) {
            // There are three variants: the extended class when isExtendedEngine says so, the
            // constructor that names an engine package on Ice Cream Sandwich and later, and the
            // default-engine constructor otherwise, each with its own listener.
            if (isExtendedEngine()) {
                tts = new TextToSpeechBeta(this, new TtsStatusListener(this));  
            } else if (DeviceUtils.isIceCreamSandwichMr1OrLater() || DeviceUtils.isIceCreamSandwich()){
                tts = new TextToSpeech(this, new TtsInitListener(this), "com.brinetec.tts");
            } else {
                tts = new TextToSpeech(this, new TtsInitFallbackListener(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "onDestroy");
        }
        
        // tts is still null when onCreate left through a dialog or a redirect without reaching
        // initTts.
        if (tts != null) {
            tts.shutdown();
        }
        // Matches the bindService in onCreate, which runs before any branch that finishes.
        unbindService(serviceConnection);

        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // While a dialog is tracked, the new id is only remembered in pendingDialogId and null is
        // returned for this request.
        if (dialogId != 0) 
            pendingDialogId = id;
        else {
            switch (id) {
            case 10:
                dialog = ProgressDialog.show(BrinetecGui.this, "", getString(
                        StringIds.progressMessage));
                break;
            case 11:
                final AlertDialog.Builder builder = new AlertDialog.Builder(BrinetecGui.this);
                builder.setMessage(getString(StringIds.ttsSettingsMessage))
                        .setCancelable(false)
                        .setPositiveButton(getString(StringIds.exitButton),
                                new ExitOnClickListener(BrinetecGui.this))
                        .setNegativeButton(getString(
                                StringIds.cancelButton),
                                new TtsSettingsClickListener(BrinetecGui.this));
                dialog = builder.create();
                break;
            case 13:
            	// The false flag goes to the cancel button's ConditionalFinishListener; dialogs 15
            	// and 16 pass true.
            	dialog = createConfirmDialog(StringIds.otherEngineMessage, false);
            	break;
            case 14:
            	// This dialog is for install or update of voice packages
            	dialog = createMarketDialog(StringIds.installVoiceMessage, 
        				dialogArgs.getString("app_package"),
        				dialogArgs.getString("marketLink"));
            	break;
            case 15:
                dialog = createConfirmDialog(StringIds.oldEngineMessage, true);
            	break;
            case 16:
                dialog = createConfirmDialog(StringIds.engineNotEnabledMessage, true);
            	break;
            case 17:
            	dialog = createMarketDialog(StringIds.updateLibraryMessage, 
        				dialogArgs.getString("app_package"),
        				dialogArgs.getString("marketLink"));
            	break;
            // Unknown ids yield null and leave dialogId unchanged.
            default:
                break;
            }
            if (dialog != null) {
                // Recorded only for a dialog that was actually built, and each such dialog gets
                // the dismiss listener.
                dialogId = id;
                dialog.setOnDismissListener(new DialogDismissListener(BrinetecGui.this));
            }
        }
        return dialog;
    }
    
    /**
     * OK passes packageName and marketLink, either of which may be null, to
     * MarketLinkClickListener; cancel goes to FinishOnClickListener. setCancelable(false) keeps
     * the back key from dismissing it.
     */
    public Dialog createMarketDialog(int messageId, String packageName, String marketLink) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(BrinetecGui.this);
    	builder.setMessage(getString(messageId))
    			.setCancelable(false)
    			.setPositiveButton("OK", new MarketLinkClickListener(BrinetecGui.this, packageName, marketLink))
                .setNegativeButton(getString(
                        StringIds.cancelButton), new FinishOnClickListener(BrinetecGui.this));
    	return builder.create();    	
    }

    /**
     * The confirm button goes to TtsSettingsClickListener; the finish flag is handed only to the
     * cancel listener.
     */
    public Dialog createConfirmDialog(int messageId, boolean finish) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(BrinetecGui.this);
    	builder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(getString(
                        StringIds.confirmButton), new TtsSettingsClickListener(BrinetecGui.this))
                .setNegativeButton(getString(
                        StringIds.cancelButton), new ConditionalFinishListener(BrinetecGui.this,
                        finish));
    	return builder.create();
    }
    
    private boolean hasExtraOverrides() {
        return hasExtraOverrides;
    }

    private boolean hasIntentExtra(String name) {
        return getIntent().hasExtra(name);
    }

    private String getIntentExtra(String name) {
        return getIntent()
                .getStringExtra(name);
    }

    /**
     * Only the string true, in any case, counts; a null, absent or other value gives false.
     */
    private boolean getBooleanExtra(String name) {
        return "true".equalsIgnoreCase(getIntentExtra(name));
    }

    /**
     * Falls back to 1.0 when the extra is absent, since null makes parseFloat throw, or when it is
     * not a number; for example, rate=abc is logged and gives 1.0.
     */
    private float getFloatExtra(String name) {
        String valueStr = getIntentExtra(name);
        float flt = 1.0f;
        try {
            flt = Float.parseFloat(valueStr);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e("BrinetecGui", "Invalid value " + valueStr);
        }
        return flt;
    }

    /**
     * Verify that the TTS engine is installed and active.
     */
    final void verifyEngine() {
        if (LogLevels.isLevelTwoEnabled) {
            Log.d("BrinetecGui", "tts:" + (tts == null ? "null" : "ok") + " ttsInitStatus:" + ttsInitStatus);
        }
        // Needs both an instance and a successful init; otherwise it only logs and leaves the UI
        // disabled, so the next resume tries again.
        if (tts != null && ttsInitStatus == TextToSpeech.SUCCESS) {
            
            // A validate-only speak applies engine, language, rate and pitch and queues an empty
            // utterance, returning the status that the checks below use.
            SelectionHolder speakResult = speakText(true);
            // Status 3 means the locale's data is missing; dialog 15 is offered unless another
            // dialog is tracked, and the UI stays disabled.
            if (speakResult.status == 3) {
                Log.e("BrinetecGui", "Old engine is loaded. It is required to reload it.");

                if (dialogId == 0) {
                    showDialog(15);
                }
                return;
            }

            // The UI is enabled unless the extended engine could not be selected (status 1) or
            // getEngineState returns 0; a state of -1 also passes.
            if (speakResult.status != 1 && getEngineState() != 0) {

                // Properly configured and installed
                if (speakResult.defaultEngine != null) {
                    // A different default engine brings up dialog 13, but setup still continues.
                    if (!speakResult.defaultEngine.equalsIgnoreCase(this.getPackageName())) {
                        showDialog(13);
                    }
                }

                getTextField().setEnabled(true);

                final Button speakButton = getPlayButton();
                speakButton.setClickable(true);
                speakButton.setEnabled(true);

                // The extended class has its own overload taking the interface this class
                // implements; the other path uses the platform listener.
                if ((tts instanceof TextToSpeechBeta ? ((TextToSpeechBeta)tts).setOnUtteranceCompletedListener((com.google.tts.e) this) :
                    tts.setOnUtteranceCompletedListener(this)) != TextToSpeech.SUCCESS) {
                    Log.e("BrinetecGui", "Could not install the OnUtteranceCompletedListener");
                }
                
                // With override extras the text is spoken, or written to file, right away.
                if (hasExtraOverrides()) {
                    speakText(false);
                }
            } else {
                // Not installed or not selected
                showDialog(16);
            }
        }
        else {
            Log.e("BrinetecGui", "Could not initialize TextToSpeech");
        }
    }
    
    /**
     * Returns 1 on Ice Cream Sandwich and later and -1 for the extended engine; otherwise it
     * returns 1 if this package name is an exact space-separated entry of the TTS_ENABLED_PLUGINS
     * secure setting, and 0 if not.
     */
    public int getEngineState(){
        int state = 0;
        if (DeviceUtils.isIceCreamSandwich() || DeviceUtils.isIceCreamSandwichMr1OrLater()){
            state = 1; 
        }
        else if (isExtendedEngine()){
            state = -1;
        }
        else {
            ContentResolver cr = this.getContentResolver();
            // A null setting means there are no enabled entries, which leaves the state at 0.
            if (Settings.Secure.getString(cr, Settings.Secure.TTS_ENABLED_PLUGINS) != null){
                String listElements[] = Settings.Secure.getString(cr, Settings.Secure.TTS_ENABLED_PLUGINS).split(" ");
                for (int i = 0; i < listElements.length; i++){
                    if (listElements[i].equals(this.getPackageName())){
                        state = 1;
                        break;
                    }
                }
            }
        }
        return state;
    }

    private boolean isExtendedEngine() {
        // The ttsextended extra counts only in override mode; otherwise devices before Froyo use
        // the extended engine.
        if (hasExtraOverrides() && hasIntentExtra("ttsextended")) {
            return getBooleanExtra("ttsextended");
        }
        return DeviceUtils.isBeforeFroyo();
    }
    
    /**
     * Gets the speech rate from the speed SeekBar.
     * 
     * @return a speech rate value
     */
    private float getSpeechRate() {
        float speechRate;
        // An explicit rate extra bypasses the slider, and a parse failure gives 1.0.
        if (hasExtraOverrides() && hasIntentExtra("rate")) {
            speechRate = getFloatExtra("rate");
        }
        else {
            final SeekBar speedSeekBar = getRateSeekBar();
            final int speedProgress = speedSeekBar.getProgress();

            // The speed ranges from low "0.5" to normal "1.0" and to high "3.0";
            // the half way point maps to the normal rate
            final int speedMax = speedSeekBar.getMax();

            // speedMax / 2 is integer division, giving 50 for a max of 100, so step runs 0..2:
            // progress 0 gives 0.5, 25 gives 0.75, 50 gives 1.0, 75 gives 2.0 and 100 gives 3.0.
            final float step = (float) speedProgress / (speedMax / 2);
            speechRate = (step < 1.0f) ? 0.5f + (0.5f * step) : 1.0f
                    + ((step - 1.0f) * 2.0f);
        }
        return speechRate;
    }

    /**
     * Gets the speech pitch from the pitch SeekBar.
     * 
     * @return a speech pitch value
     */
    private float getPitch() {
        // The pitch is half the slider maximum divided by (101 - progress)
        float pitch;
        // An explicit pitch extra bypasses the slider, and a parse failure gives 1.0.
        if (hasExtraOverrides() && hasIntentExtra("pitch")) {
            pitch = getFloatExtra("pitch");
        }
        else {
            final SeekBar pitchSeekBar = getPitchSeekBar();
            int prg = pitchSeekBar.getProgress();
            // Capped at 100 so the divisor stays at least 1.
            if (prg > 100) {
                prg = 100;
            }
            // With a max of 100 the numerator is 50, so progress 0 gives about 0.495, 50 about
            // 0.98 and 100 gives 50.
            pitch = (float) (pitchSeekBar.getMax() / 2)
                    / (101 - prg);
        }
        return pitch;
    }

    private Button getPlayButton() {
        return (Button) findViewById(ViewIds.playButton);
    }

    private SeekBar getRateSeekBar() {
        return (SeekBar) findViewById(ViewIds.rateSeekBar);
    }

    private SeekBar getPitchSeekBar() {
        return (SeekBar) findViewById(ViewIds.pitchSeekBar);
    }

    /**
     * Returns the input text view where the user can enter the text they would
     * like to hear.
     *
     * @return the text field
     * @see #speakText(boolean)
     */
    private EditText getTextField() {
        return (EditText) findViewById(ViewIds.textField);
    }

    /**
     * Gets the text from the input text view, optionally overriding with the
     * Intent extras "text" parameter.
     *
     * @return the text to speak
     * @see #speakText(boolean)
     */
    private String getTextToSpeak() {
        return (hasExtraOverrides()
                && hasIntentExtra("text")) ? getIntentExtra("text")
                : getTextField().getText().toString();
    }

    /**
     * Gets the engine selection from the "engine" parameter, or the
     * application package name.
     *
     * @return text value
     * @see #speakText(boolean)
     */
    private String getEngineName() {
        // Without an override this is the application's own package name, which speakText then
        // selects.
        return (hasExtraOverrides()
                && hasIntentExtra("engine")) ? getIntentExtra("engine") : getApplication()
                .getPackageName();
    }

    /**
     * Gets the locale from the "language" parameter, or from the current
     * voice package.
     *
     * @return the locale or null
     * @see #speakText(boolean)
     */
    private Locale getLocale() {
        Locale loc = null;
        if (hasExtraOverrides() && hasIntentExtra("language")) {
            // Splits on - or _ into at most three parts: en-US gives language en and country US,
            // and de_DE_x_y gives variant x_y because the limit keeps the rest whole.
            String[] tokens = getIntentExtra("language").split("[-_]", 3);
            String lang = tokens.length > 0 ? tokens[0] : "";
            String country = tokens.length > 1 ? tokens[1] : "";
            String variant = tokens.length > 2 ? tokens[2] : "";
            loc = new Locale(lang, country, variant);
        }
        else {
            if (voicePackage != null) {
            	// The registry is reloaded on each call; a package that is not in it leaves loc
            	// null, so no language is set.
            	Map<String,VoicePackage> map = ((AppBrinetecAndroidLib)getApplication()).getVoiceRegistry().loadPackages();
            	if(map.containsKey(voicePackage)) {
                	VoicePackage vPkg = map.get(voicePackage);
                	loc = vPkg.getLocale();
            	}
            }
        }

        return loc;
    }

    /**
     * Speak the current text.
     *
     * @param validateOnly
     *            if true then only validate the current values and not actually
     *            speak any text
     * @return the engine selection result
     */
    private SelectionHolder speakText(boolean validateOnly) {
        // selection.status is assigned only on the paths below: 2 or 1 for success or failure of
        // extended engine selection, and 3 for missing language data.
        SelectionHolder selection = new SelectionHolder(this);
        int result;
        final String text = getTextToSpeak();

        // Pass the engine to use to the TTS (it might not be the default engine)
        final String engine = getEngineName();
        if (engine != null) {
            // -1 equals TextToSpeech.ERROR, so when the extended path finds no TextToSpeechBeta
            // the failure is logged below.
            result = -1;
            if (isExtendedEngine()) {
                if (tts instanceof TextToSpeechBeta) {
                    TextToSpeechBeta ttsBeta = (TextToSpeechBeta)tts;
                    result = ttsBeta.setEngineByPackageNameExtended(engine);
                    selection.status = (result == TextToSpeech.SUCCESS ? 2 : 1);
                    selection.defaultEngine = ttsBeta.getDefaultEngineExtended();
                } else {
                    Log.e("BrinetecGui", "Current tts is not TextToSpeechBeta");
                }
            } else {
                try {
                    // On Ice Cream Sandwich and later the engine was named in the constructor in
                    // initTts, so selection counts as success without a call; older versions pick
                    // it with setEngineByPackageName.
                    result =  
                        (DeviceUtils.isIceCreamSandwichMr1OrLater() || DeviceUtils.isIceCreamSandwich()) ? TextToSpeech.SUCCESS :
                        tts.setEngineByPackageName(engine);
                    selection.defaultEngine = tts.getDefaultEngine();
                } catch (Exception e) {
                    Log.e("BrinetecGui", "Could not call setEngineByPackageName():" + e.getMessage());
                }
            }
            if (result == TextToSpeech.ERROR) {
                Log.e("BrinetecGui", "Could not set engine to " + engine);
            }
        }

        // Set the language, if one is known
        final Locale loc = getLocale();
        if (loc != null) {
            // Values below SUCCESS are failures; only missing data returns here with status 3,
            // while an unsupported language is logged and the method goes on.
            if ((result = tts.setLanguage(loc)) < TextToSpeech.SUCCESS) {
                // voice data must be missing or not be supported
                if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("BrinetecGui", "Language '" + loc + "' is not supported");
                } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                    Log.e("BrinetecGui", "Language '" + loc + "' has missing data");
                    selection.status = 3;
                    return selection;
                }
            }
        }

        final float speechRate = getSpeechRate();
        // Rate and pitch failures are only logged and never change status.
        if ((result = tts.setSpeechRate(speechRate)) != TextToSpeech.SUCCESS) {
            Log.e("BrinetecGui", "Could not set speech rate " + speechRate);
        }

        final float pitch = getPitch();
        if ((result = tts.setPitch(pitch)) != TextToSpeech.SUCCESS) {
            Log.e("BrinetecGui", "Could not set ptich to " + pitch);
        }

        String utteranceId = "1";
        HashMap<String, String> hash = new HashMap<String, String>();
        // An utterance id is set so the engine reports completion to onUtteranceCompleted, which
        // posts a UI refresh.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        String mockText = null;
        // Validation queues empty text, so the settings are exercised without speaking anything.
        if (validateOnly) {
            mockText = "";
        } else {
            mockText = text;
        }
        // The file extra is honoured only for real speech; when it is present, the utterance is
        // written to that path instead of being played.
        final String file = !validateOnly ? getIntentExtra("file") : null;
        if (file != null) {
            tts.synthesizeToFile(mockText, hash, file);
        } else {
            // QUEUE_FLUSH drops anything still queued, so a new speak interrupts the previous one.
            tts.speak(mockText, TextToSpeech.QUEUE_FLUSH, hash);
        }
        return selection;
    }

    /**
     * Handle clicks to the speak button.
     */
    @Override
    synchronized public void onClick(View v) {
        final Button speakButton = getPlayButton();
        final SeekBar rateSeekBar = getRateSeekBar();
        final SeekBar pitchSeekBar = getPitchSeekBar();

        // A click while speaking stops the engine and restores the button at once, without waiting
        // for completion.
        if (speaking) {
            tts.stop();
            resetPlayButton();
        }
        else {
            SelectionHolder speakResult = speakText(false);
            // On missing language data the button stays in speak mode, and dialog 15 is offered if
            // no dialog is tracked.
            if (speakResult.status == 3) {
                if (dialogId == 0) {
                    showDialog(15);
                }
            } else {
                speakButton.setText(StringIds.stopButton);
                // The sliders are locked while speaking because rate and pitch are applied only
                // when speech starts.
                rateSeekBar.setEnabled(false);
                pitchSeekBar.setEnabled(false);
                speaking = true;
            }
        }
    }

    /**
     * Reset the speak button text and state to the initial state.
     */
    final synchronized void resetPlayButton() {
        // Synchronized on the activity like onClick, so the flag and the button change together.
        final Button speakButton = getPlayButton();
        final SeekBar rateSeekBar = getRateSeekBar();
        final SeekBar pitchSeekBar = getPitchSeekBar();

        speakButton.setText(StringIds.speakButton);
        rateSeekBar.setEnabled(true);
        pitchSeekBar.setEnabled(true);
        speaking = false;
    }

    /**
     * Handle text completion.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Completion may be reported off the UI thread, so view changes are posted with
        // runOnUiThread.
        runOnUiThread(new GuiRefreshRunnable(this));
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Expects a Response as the data; a toast appears only for status 1 with error code 1
        // (library mismatch message) or error code 2 (voice not allowed message).
        Response r = (Response) data;
        if (r.getStatus() == 1 && (r.getErrorCode() == 1 || r.getErrorCode() == 2)) {
            Toast.makeText(this, getString(r.getErrorCode() == 1 ? StringIds.voiceLibraryMismatch
                    : StringIds.voiceNotAllowed), Toast.LENGTH_LONG).show();
        }
    }
    
}
