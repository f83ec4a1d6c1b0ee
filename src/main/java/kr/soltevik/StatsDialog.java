/*
 * Shows one level's statistics per tab in a dimmed dialog: a ViewPager2 with four
 * StatsPageFragment pages, linked to a TabLayout. Each page gets its index through fragment
 * arguments and reads the GameStats for level index + 1 from StatisticsDbHelper. It derives the
 * win rate and the average mistakes and time per win from those counts. A reset link opens a
 * ConfirmDialog, and confirming clears that level in the database and zeroes the page's views.
 * setSelectedTab must be called before the dialog is first shown, because onCreate reads it only
 * once.
 */
package kr.soltevik;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.DecimalFormat;

public class StatsDialog extends Dialog {
   private TabLayout tabLayout;
   private ViewPager2 viewPager;
   private final String TAG = StatsDialog.class.getSimpleName();
   private int selectedTab = 0;
   private Context context;

   /**
    * The cast requires the dialog's context to be MainActivity; any other context throws
    * ClassCastException. FragmentStateAdapter needs a FragmentActivity to host its page fragments.
    */
   private StatsPagerAdapter createAdapter() {
      return new StatsPagerAdapter((MainActivity) context);
   }

   public StatsDialog(@NonNull Context context) {
      super(context);

      this.context = context;
   }

   /**
    * Expected range is 0 to 3. An index outside it makes getTabAt return null in onCreate, so the
    * tab the mediator selects by default stays selected.
    */
   public void setSelectedTab(int selectedTab) {
      this.selectedTab = selectedTab;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A fresh LayoutParams replaces the window's attributes, setting only the dim-behind flag
      // and a 0.8 dim amount.
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      layoutParams.dimAmount = 0.8f;

      getWindow().setAttributes(layoutParams);
      setContentView(R.layout.dialog_stats);

      viewPager = findViewById(R.id.view_pager);
      tabLayout = findViewById(R.id.tabs);
      // The adapter must be set before TabLayoutMediator.attach, which throws if the ViewPager2
      // has no adapter yet.
      viewPager.setAdapter(createAdapter());
      new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
         @Override
         public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // The four labels line up with the adapter's four pages. "UNKNOWN" is only reachable
            // if the page count is raised without adding a label here.
            if (position == 0)
               tab.setText(context.getString(R.string.sdk_str02));
            else if (position == 1)
               tab.setText(context.getString(R.string.sdk_str03));
            else if (position == 2)
               tab.setText(context.getString(R.string.sdk_str04));
            else if (position == 3)
               tab.setText(context.getString(R.string.sdk_str05));
            else
               tab.setText("UNKNOWN");
         }
      }).attach();

      ImageView dismiss = findViewById(R.id.dialog_dismiss_button);
      dismiss.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dismiss();
         }
      });

      // Runs after attach, because the tabs do not exist until the mediator has populated the
      // TabLayout.
      TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);

      if (tab != null)
         tab.select();
   }

   /**
    * The fixed count of four is the only thing that limits positions, and so levels, to 1 to 4.
    */
   public class StatsPagerAdapter extends FragmentStateAdapter {
      private final int pageCount = 4;

      public StatsPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
         super(fragmentActivity);
      }

      @NonNull
      @Override
      public Fragment createFragment(int position) {
         // Return a NEW fragment instance in createFragment(int)
         Fragment fragment = new StatsPageFragment();
         // Passing the position through arguments lets a fragment recreated by the framework still
         // know its page; a constructor parameter would be lost.
         Bundle bundle = new Bundle();
         bundle.putInt("position", position);
         fragment.setArguments(bundle);

         return fragment;
      }

      @Override
      public int getItemCount() {
         return pageCount;
      }
   }

   /**
    * Static with an implicit no-argument constructor, which the framework needs to re-instantiate
    * the fragment after recreation.
    */
   public static class StatsPageFragment extends Fragment {
      private TextView totalGamesView, winCountView, winRateView, avgIncorrectView
            , minTimeView, avgTimeView, currentStreakView, maxStreakView;
      private StatisticsDbHelper statsRepository;
      private Context activity;
      private int position = 0;
      private ConfirmDialog confirmDialog;

      @Override
      public void onCreate(@Nullable Bundle savedInstanceState) {
         // Captures the hosting activity, which is later used for the database helper, the strings
         // and ConfirmDialog.
         activity = getActivity();

         super.onCreate(savedInstanceState);

         Bundle arguments = getArguments();

         // Without arguments, position stays 0 and the page shows the first level.
         if (arguments != null)
            position = arguments.getInt("position");

         statsRepository = new StatisticsDbHelper(activity);
      }

      @Nullable
      @Override
      public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

         return inflater.inflate(R.layout.dialog_stats_page, container, false);
      }

      @Override
      public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);

         totalGamesView = view.findViewById(R.id.stats_all_sdk_cnt);
         winCountView = view.findViewById(R.id.stats_win_sdk_cnt);
         winRateView = view.findViewById(R.id.stats_win_rate);
         avgIncorrectView = view.findViewById(R.id.stats_avg_incorrect_cnt);
         minTimeView = view.findViewById(R.id.stats_min_sdk_time);
         avgTimeView = view.findViewById(R.id.stats_avg_sdk_time);
         currentStreakView = view.findViewById(R.id.stats_current_winning_cnt);
         maxStreakView = view.findViewById(R.id.stats_max_winning_cnt);
         // Page index 0 to 3 maps to level 1 to 4, and the reset listener uses the same + 1
         // offset.
         GameStats gameStats = statsRepository.getStatistics(position + 1);

         totalGamesView.setText(String.valueOf(gameStats.getTotalGames()));        // 시작한 총 게임 수
         winCountView.setText(String.valueOf(gameStats.getWinCount()));
         DecimalFormat f = new DecimalFormat("#.#");
         // The float cast avoids integer division. With 0 games, 0/0f is NaN and the else branch
         // shows "0 %". With 2 wins out of 3 games, 0.6667 × 100 formats as "66.7 %" under "#.#".
         float avg = gameStats.getWinCount() / (float) gameStats.getTotalGames();
         avg *= 100f;

         if (!Float.isNaN(avg)) {
            String avgStr = f.format(avg) + " %";
            winRateView.setText(avgStr);               // 게임 승률
         } else {
            winRateView.setText("0 %");
         }

         // When there are no wins and no mistakes, 0/0f gives NaN and "0" is shown. With 5
         // mistakes over 2 wins, 2.5 rounds to 3.
         avg = gameStats.getTotalIncorrect() / (float) gameStats.getWinCount();  // 이기는 데 걸린 평균 잘못된 횟수

         if (!Float.isNaN(avg)) {
            avgIncorrectView.setText(String.valueOf(Math.round(avg)));
         } else {
            avgIncorrectView.setText("0");
         }

         minTimeView.setText(AppUtils.formatDuration(gameStats.getMinTime()));          // 이기는 데 걸린 최소 시간

         // The cast to long drops the fraction. For example, 90501 over 2 wins gives 45250.
         avg = gameStats.getTotalTime() / (float) gameStats.getWinCount();       // 이기는 데 걸린 평균 시간

         if (!Float.isNaN(avg)) {
            avgTimeView.setText(AppUtils.formatDuration((long) avg));
         } else {
            avgTimeView.setText("00:00");
         }

         currentStreakView.setText(String.valueOf(gameStats.getCurrentStreak())); // 현재 연승 횟수
         maxStreakView.setText(String.valueOf(gameStats.getMaxStreak()));             // 신기록

         TextView reset = view.findViewById(R.id.stats_reset);
         reset.setOnClickListener(resetClickListener);
      }

      /**
       * Reads position and activity when clicked, so it always targets this page's level.
       */
      private View.OnClickListener resetClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The fallback is only seen if position is outside 0 to 3.
            String levelStr = "unknown";

            if (position == 0)
               levelStr = activity.getString(R.string.sdk_str02);
            else if (position == 1)
               levelStr = activity.getString(R.string.sdk_str03);
            else if (position == 2)
               levelStr = activity.getString(R.string.sdk_str04);
            else if (position == 3)
               levelStr = activity.getString(R.string.sdk_str05);

            confirmDialog = new ConfirmDialog(activity);
            // The level name is substituted into the formatted confirmation string.
            confirmDialog.setMessage(activity.getString(R.string.sdk_str08,levelStr));
            confirmDialog.setListener(confirmListener);
            confirmDialog.show();
         }
      };

      /**
       * After clearing the level in the database, the views are zeroed directly rather than
       * reread. The placeholders match what onViewCreated shows for empty stats.
       */
      private ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
         @Override
         public void onConfirm() {
            statsRepository.resetLevel(position + 1);
            Toast.makeText(activity, activity.getString(R.string.sdk_str09), Toast.LENGTH_SHORT).show();
            totalGamesView.setText("0");
            winCountView.setText("0");
            winRateView.setText("0 %");
            avgIncorrectView.setText("0");
            minTimeView.setText("00:00");
            avgTimeView.setText("00:00");
            currentStreakView.setText("0");
            maxStreakView.setText("0");

            // The dialog was created in the reset click handler, so the null check only matters if
            // the listener fires without that click.
            if (confirmDialog != null)
               confirmDialog.dismiss();
         }

         @Override
         public void onCancel() {
            if (confirmDialog != null)
               confirmDialog.dismiss();
         }
      };
   }
}
