/*
 * Lets the user pick one of six themes and a text size in a dimmed dialog. On open it reads the
 * "theme" and "textSize" preferences, marks the current theme option at 60dp (others are 40dp) and
 * tints the seek bar with the accent colour. Clicking an option clears every highlight, marks the
 * clicked one and applies the matching style to the context when it is MainActivity. It then
 * recolours the dialog from the resolved theme attributes and reports the theme number to the
 * listener. The dialog never writes "theme" itself, but every seek bar change commits "textSize".
 */
package kr.soltevik;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class ThemeDialog extends Dialog {
   private final String TAG = ThemeDialog.class.getSimpleName();
   private ImageView titleIcon, dismissButton;
   /**
    * Created once in onCreate and shared by several option views, so changing one instance resizes
    * every view using it.
    */
   private LinearLayout.LayoutParams selectedParams, unselectedParams;
   private ThemeSelectorCustomView themeOption1, themeOption2, themeOption3, themeOption4, themeOption5, themeOption6;
   private Context context;
   private LinearLayout titleLayout, dialogLayout;
   private TextView titleText;
   private TextView smallAText, bigAText;
   private SeekBar textSizeSeekBar;
   /**
    * Optional; when null, a click only restyles the dialog.
    */
   private ThemeDialog.ThemeChangeListener themeChangeListener;

   private View.OnClickListener themeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Clearing all six first leaves exactly one option highlighted after the click.
         resetThemeSelection();

         if (v instanceof ThemeSelectorCustomView) {
            ((ThemeSelectorCustomView) v).setHighlighted(true);
            v.setLayoutParams(selectedParams);
         }

         // Stays 1 unless a MainActivity branch changes it. Clicking theme 3 from a
         // non-MainActivity context therefore reports 1.
         int newTheme = 1;

         if (v.getId() == R.id.selector_theme01) {
            newTheme = 1;

            if (context instanceof MainActivity)
               context.setTheme(R.style.Theme_App_01);

         } else if (v.getId() == R.id.selector_theme02) {
            if (context instanceof MainActivity) {
               context.setTheme(R.style.Theme_App_02);
               newTheme = 2;
            }

         } else if (v.getId() == R.id.selector_theme03) {
            if (context instanceof MainActivity) {
               context.setTheme(R.style.Theme_App_03);
               newTheme = 3;
            }

         } else if (v.getId() == R.id.selector_theme04) {
            if (context instanceof MainActivity) {
               context.setTheme(R.style.Theme_App_04);
               newTheme = 4;
            }

         } else if (v.getId() == R.id.selector_theme05) {
            if (context instanceof MainActivity) {
               context.setTheme(R.style.Theme_App_05);
               newTheme = 5;
            }

         } else if (v.getId() == R.id.selector_theme06) {
            if (context instanceof MainActivity) {
               context.setTheme(R.style.Theme_App_06);
               newTheme = 6;
            }
         }

         // Must follow setTheme, since resolving attributes against the context picks up the newly
         // applied theme's values.
         dialogLayout.setBackgroundResource(AppUtils.resolveThemeAttribute(context, R.attr.dialogBackgroundColor));
         titleLayout.setBackgroundResource(AppUtils.resolveThemeAttribute(context, R.attr.dialogTitleBackgroundColor));

         final int textColorId = AppUtils.resolveThemeAttribute(context, android.R.attr.textColor);
         final int textColor = ContextCompat.getColor(context, textColorId);
         titleText.setTextColor(textColor);

         // MULTIPLY scales the icon's pixels by the text colour, so the icons follow the theme's
         // text tone.
         titleIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
         dismissButton.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

         smallAText.setTextColor(textColor);
         bigAText.setTextColor(textColor);
         applyAccentColor();

         // Passes the dialog along so the listener can dismiss it or react to the change.
         if (themeChangeListener != null)
            themeChangeListener.onThemeSelected(newTheme, ThemeDialog.this);
      }
   };

   /**
    * Restores every option to the 40dp unhighlighted state.
    */
   private void resetThemeSelection() {
      themeOption1.setHighlighted(false);
      themeOption2.setHighlighted(false);
      themeOption3.setHighlighted(false);
      themeOption4.setHighlighted(false);
      themeOption5.setHighlighted(false);
      themeOption6.setHighlighted(false);
      themeOption1.setLayoutParams(unselectedParams);
      themeOption2.setLayoutParams(unselectedParams);
      themeOption3.setLayoutParams(unselectedParams);
      themeOption4.setLayoutParams(unselectedParams);
      themeOption5.setLayoutParams(unselectedParams);
      themeOption6.setLayoutParams(unselectedParams);
   }

   /**
    * Stores the value on every change, including the one from setProgress in loadTextSize, because
    * fromUser is not checked. commit writes before returning.
    */
   private final SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = preferences.edit();

         editor.putInt("textSize", progress);
         editor.commit();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
   };

   private void loadTextSize() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // A value of 2 is used when no size has been saved yet.
      int textSize = preferences.getInt("textSize", 2);

      // Because the listener is already attached, a value that differs from the current progress
      // fires onProgressChanged and rewrites the same preference.
      textSizeSeekBar.setProgress(textSize);
   }

   private void applyAccentColor() {
      // The guard covers a call made before onCreate has found the seek bar.
      if (textSizeSeekBar == null)
         return;

      final int accentColorId = AppUtils.resolveThemeAttribute(context, android.R.attr.colorAccent);
      final int colorAccent = ContextCompat.getColor(context, accentColorId);

      // SRC_IN replaces the track and thumb colours with the accent colour while keeping their
      // shapes' transparency.
      textSizeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(colorAccent, PorterDuff.Mode.SRC_IN));
      textSizeSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(colorAccent, PorterDuff.Mode.SRC_IN));
   }

   public ThemeDialog(@NonNull Context context) {
      super(context);

      this.context = context;
   }

   public void setThemeChangeListener(ThemeDialog.ThemeChangeListener themeChangeListener) {
      this.themeChangeListener = themeChangeListener;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Records that this screen was viewed.
      AnalyticsHelper.getInstance().logScreenView("themeDialogView");

      // A fresh LayoutParams replaces the window's attributes with only the dim flag and a 0.8 dim
      // amount.
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      layoutParams.dimAmount = 0.8f;

      getWindow().setAttributes(layoutParams);
      setContentView(R.layout.dialog_theme);

      // The 60dp and 40dp sizes are converted to pixels for the current screen density.
      selectedParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 60f), AppUtils.dpToPx(context, 60f));
      unselectedParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 40f), AppUtils.dpToPx(context, 40f));

      dialogLayout = findViewById(R.id.d1_layout);
      titleLayout = findViewById(R.id.d1_title_layout);
      titleText = findViewById(R.id.title_textview);
      titleIcon = findViewById(R.id.title_icon);
      dismissButton = findViewById(R.id.dialog_dismiss_button);
      dismissButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dismiss();
         }
      });

      themeOption1 = findViewById(R.id.selector_theme01);
      themeOption2 = findViewById(R.id.selector_theme02);
      themeOption3 = findViewById(R.id.selector_theme03);
      themeOption4 = findViewById(R.id.selector_theme04);
      themeOption5 = findViewById(R.id.selector_theme05);
      themeOption6 = findViewById(R.id.selector_theme06);
      // One shared listener serves all six options and tells them apart by view id.
      themeOption1.setOnClickListener(themeClickListener);
      themeOption2.setOnClickListener(themeClickListener);
      themeOption3.setOnClickListener(themeClickListener);
      themeOption4.setOnClickListener(themeClickListener);
      themeOption5.setOnClickListener(themeClickListener);
      themeOption6.setOnClickListener(themeClickListener);

      smallAText = findViewById(R.id.smallatext);
      bigAText = findViewById(R.id.bigatext);

      textSizeSeekBar = findViewById(R.id.textsize_seekBar);
      // Attached before loadTextSize, so the initial setProgress also goes through the listener.
      textSizeSeekBar.setOnSeekBarChangeListener(textSizeListener);

      // Everything is reset before the stored theme is highlighted. A stored value outside 1 to 6
      // leaves no option highlighted.
      resetThemeSelection();

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      int currentTheme = preferences.getInt("theme", 1);

      if (currentTheme == 1) {
         themeOption1.setHighlighted(true);
         themeOption1.setLayoutParams(selectedParams);
      } else if (currentTheme == 2) {
         themeOption2.setHighlighted(true);
         themeOption2.setLayoutParams(selectedParams);
      } else if (currentTheme == 3) {
         themeOption3.setHighlighted(true);
         themeOption3.setLayoutParams(selectedParams);
      } else if (currentTheme == 4) {
         themeOption4.setHighlighted(true);
         themeOption4.setLayoutParams(selectedParams);
      } else if (currentTheme == 5) {
         themeOption5.setHighlighted(true);
         themeOption5.setLayoutParams(selectedParams);
      } else if (currentTheme == 6) {
         themeOption6.setHighlighted(true);
         themeOption6.setLayoutParams(selectedParams);
      }

      // Accent tint is applied before the progress is restored, and both depend on the seek bar
      // found above.
      applyAccentColor();
      loadTextSize();
   }

   /**
    * Receives the chosen theme number (1 to 6) and the dialog that produced it.
    */
   public interface ThemeChangeListener {
      void onThemeSelected(int newTheme, Dialog dialog);
   }
}
