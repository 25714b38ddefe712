package com.jalrera.MetricConversion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the standard and currency conversion fragments: the from/to line, the question and
 * answer, the swap, add-favorites and rate-app controls, the advert and conversion analytics.
 */
public class ConversionBaseFragment extends Fragment {

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	// Host activity callback for the rate-app reminder
	public interface RateAppCallback {
		void updateRateAppRunCount();
		boolean canRateApp();
		boolean rateAppNow();	// true if the store was opened
		void rateAppLater();
		void rateAppNever();
	}

	protected DataModel FDataModel = null;
	protected RateAppCallback FRateAppCallback = null;

	// Question and answer as the converters give them, with QA_DELIM between number and unit
	protected String FQuestion = "??";
	protected String FAnswer = "??";

	protected View FRateAppNowButton = null;
	protected View FRateAppLaterButton = null;
	protected View FRateAppNeverButton = null;
	protected View FAddFavoritesButton = null;
	protected View FSwapUnitsButton = null;
	protected Button FSwapUnitsButton2 = null;

	private View FRateAppLayout = null;
	private TextView FFromToText = null;
	private TextView FQuestionText = null;
	private TextView FAnswerText = null;
	private ViewGroup FAdvertLayout = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a host that implements RateAppCallback gets the reminder. Otherwise the callback
		// stays null, and every rate-app path checks for that.
		if (context instanceof RateAppCallback) {
			FRateAppCallback = (RateAppCallback) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to an activity it has left.
		FRateAppCallback = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The model is scoped to the activity, so every fragment of that activity shares this one
		// DataModel. FDataModel is null until this runs.
		FDataModel = ViewModelProviders.of(getActivity()).get(DataModel.class);
	}

	// Finds the views shared by both conversion layouts
	protected void createBaseView(View view) {
		FFromToText = view.findViewById(R.id.from_to_text);
		FQuestionText = view.findViewById(R.id.question_text);
		FAnswerText = view.findViewById(R.id.answer_text);
		FRateAppLayout = view.findViewById(R.id.rate_app_layout);
		FRateAppNowButton = view.findViewById(R.id.rate_app_now_button);
		FRateAppLaterButton = view.findViewById(R.id.rate_app_later_button);
		FRateAppNeverButton = view.findViewById(R.id.rate_app_never_button);
		FAddFavoritesButton = view.findViewById(R.id.add_favorites_button);
		FSwapUnitsButton = view.findViewById(R.id.swap_units_button);
		FSwapUnitsButton2 = view.findViewById(R.id.swap_units_button2);
		FAdvertLayout = view.findViewById(R.id.advert_layout);
	}

	// Loads a banner advert as wide as the conversion view
	protected void loadAdvert(int width) {
		Context context = getContext();
		// An unmeasured view reports width 0, so nothing loads until a real width is passed.
		if ((context == null) || (FAdvertLayout == null) || (width <= 0))
			return;
		AdView adView = new AdView(context);
		// AdSize is measured in dp, so the pixel width goes through pixelToDp. The height is a
		// fixed 50 dp.
		adView.setAdSize(new AdSize((int) GraphicsLib.pixelToDp(context, width), 50));
		adView.setAdUnitId(AD_UNIT_ID);
		// Clearing first keeps at most one banner when this runs again.
		FAdvertLayout.removeAllViews();
		FAdvertLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	private String fromToText(String from, String to) {
		// The string holds FROMUNIT and TOUNIT placeholders. For example, "foot" and "mile" give
		// "foot to mile".
		return getString(R.string.from_to).replace("FROMUNIT", from).replace("TOUNIT", to);
	}

	protected void setFromToText(String from, String to) {
		FFromToText.setText(fromToText(from, to));
	}

	// The second swap button names the reverse conversion
	protected void setSwapUnitsText(String from, String to) {
		// The units are passed reversed. For stone to kilogram the button reads "kilogram to
		// stone".
		FSwapUnitsButton2.setText(fromToText(to, from));
	}

	// The delimiter keeps a number and its unit together, so it is shown as a no-break space
	protected void setQuestionAndAnswerText() {
		FQuestionText.setText(FQuestion.replace(ConverterBase.QA_DELIM, "\u00a0"));
		FAnswerText.setText(FAnswer.replace(ConverterBase.QA_DELIM, "\u00a0"));
	}

	protected void showRateAppIfNeeded() {
		// With no host callback the panel always stays hidden.
		boolean show = (FRateAppCallback != null) && FRateAppCallback.canRateApp();
		FRateAppLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// The button shows only for a prepared conversion that isn't a favorite yet
	protected void showAddFavoritesIfNeeded(ConverterBase converter) {
		// FPrepared is tested first, so the favorites lookup runs only for a prepared type/from/to
		// triple.
		boolean show = converter.FPrepared && (FDataModel.getDataController()
				.getFavorite(converter.FTypeNum, converter.FFromUnitNum, converter.FToUnitNum) == null);
		FAddFavoritesButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void onAddFavoritesClick(ConverterBase converter) {
		if (!converter.FPrepared)
			return;
		// Hiding the button right after saving matches what showAddFavoritesIfNeeded would now
		// decide.
		FDataModel.saveFavorite(converter.FTypeNum, converter.FFromUnitNum, converter.FToUnitNum);
		FAddFavoritesButton.setVisibility(View.GONE);
	}

	protected void onSwapUnitsClick(ConverterBase converter) {
		// This fragment must sit inside a ConvertFragment, or the cast throws. A null parent or an
		// unprepared converter does nothing.
		ConvertFragment convertFragment = (ConvertFragment) getParentFragment();
		if ((convertFragment != null) && converter.FPrepared)
			convertFragment.navigateToConversion(converter.FTypeNum, converter.FToUnitNum, converter.FFromUnitNum);
	}

	protected void onRateAppNowClick() {
		// The panel hides only when the store actually opened, so the user can choose again
		// otherwise.
		if ((FRateAppCallback != null) && FRateAppCallback.rateAppNow())
			FRateAppLayout.setVisibility(View.GONE);
	}

	protected void onRateAppLaterClick() {
		if (FRateAppCallback != null)
			FRateAppCallback.rateAppLater();
		// Later and never hide the panel even when there is no callback.
		FRateAppLayout.setVisibility(View.GONE);
	}

	protected void onRateAppNeverClick() {
		if (FRateAppCallback != null)
			FRateAppCallback.rateAppNever();
		FRateAppLayout.setVisibility(View.GONE);
	}

	// One conversion event: the action tells a typed value from the default one
	protected void sendAnalytics(boolean defaultArg, int typeNum, int fromUnitNum, int toUnitNum) {
		AppAnalytics analytics = AppAnalytics.getInstance();
		// With no analytics instance the event is dropped. The label is type:from:to, for example
		// "13:6:1".
		if (analytics != null)
			analytics.sendEvent(MetricApplication.ANALYTICS_EVENT_CONVERSION, defaultArg ? "default" : "user",
					typeNum + ":" + fromUnitNum + ":" + toUnitNum);
	}
}
