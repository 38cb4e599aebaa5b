/*
 * Lets the user choose which gender to be matched with, and writes that choice into the shared
 * account data as a sexual code before sending an asynchronous profile update. The static show and
 * cancel methods manage a single instance through the fragment helper, and the root view and
 * parent container are kept in static fields. Picking a button opens a blocking progress dialog
 * and sends "update_profire". DiscoveryOptViewer passes the outcome to notifyUpdateComplete, which
 * either keeps the new choice as the baseline or rolls back both the radio group and the account
 * data.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

public class DiscoveryOptFragment extends Fragment
{
	/**
	 * These are static because the static show and cancel methods hand them to the fragment
	 * helper. onCreateView and show set them, and cancel clears them, so only one instance is
	 * tracked at a time.
	 */
	private static ViewGroup _root = null;
	private static ViewGroup _parentView = null;

	private AFAccountData _accountData;
	/**
	 * Radio button id last confirmed by an update. It stays 0 when the stored sexual value matched
	 * no case in onActivityCreated, and it is used for the rollback on failure.
	 */
	private int _preCheckedId;
	/**
	 * Sexual value last confirmed by an update; notifyUpdateComplete falls back to it when
	 * _preCheckedId is 0.
	 */
	private byte _preSexual;
	/**
	 * True only while notifyUpdateComplete changes the check from code, so that the listener
	 * returns early instead of sending a second update.
	 */
	private boolean _reverting;
	private ProgressDialog _progress;

	@ViewInject(R.id.setting_match_radio_group)
	private RadioGroup _radioGroup;

	/*
	 * Display the fragment-layout
	 */
	public static void show(ViewGroup mainDisplay)
	{
		_parentView = mainDisplay;
		AFFacade.getFragmentHelper().add(R.id.default_fragment_2, new
				DiscoveryOptFragment(), "DiscoveryOptViewer", mainDisplay, new AFFragmentHelper.OnPopBackStackListener()
		{
			@Override
			public void onPopBackStack()
			{
				// Popping the back stack goes through cancel, so the static views are cleared as
				// well.
				cancel(true);
			}
			@Override
			public void onReshow()
			{

			}
		});
	}

	/*
	 * Cancel this fragment
	 */
	public static void cancel(boolean needAnimation)
	{
		AFFacade.getFragmentHelper().cancel("DiscoveryOptViewer", needAnimation, _root, _parentView);
		_root = null;
		_parentView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_root = (ViewGroup) inflater.inflate(R.layout.fragment_setting_preferences_match, container, false);
		return _root;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Injection needs _root, which onCreateView set before this call.
		ViewUtils.inject(this, _root);
		_accountData = AFFacade.getAccountData();
		_preSexual = _accountData.getSexual();
		//init radio button
		byte gender = _accountData.getGender();
		// With gender 1, sexual 1 checks only-female and sexual 2 checks only-male; with any other
		// gender these two swap. Sexual 3 checks both. Any other value checks nothing and leaves
		// _preCheckedId at 0.
		switch (_accountData.getSexual())
		{
			case 1:
				_preCheckedId = (gender == 1) ? R.id.setting_match_btn_only_female : R.id.setting_match_btn_only_male;
				_radioGroup.check(_preCheckedId);
				break;
			case 2:
				_preCheckedId = (gender == 1) ? R.id.setting_match_btn_only_male : R.id.setting_match_btn_only_female;
				_radioGroup.check(_preCheckedId);
				break;
			case 3:
				_preCheckedId = R.id.setting_match_btn_both;
				_radioGroup.check(_preCheckedId);
				break;
		}

		// The listener is attached after the initial check, so restoring the saved state does not
		// send an update.
		_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (_reverting)
				{
					return;
				}
				// This is the reverse of the mapping above. For example, with gender 1, choosing
				// only-male stores 2, while any other gender stores 1.
				switch (_radioGroup.getCheckedRadioButtonId())
				{
					case R.id.setting_match_btn_only_male:
						_accountData.setSexual((_accountData.getGender() == 1) ? (byte) 2 : (byte) 1);
						break;
					case R.id.setting_match_btn_only_female:
						_accountData.setSexual((_accountData.getGender() == 1) ? (byte) 1 : (byte) 2);
						break;
					case R.id.setting_match_btn_both:
						_accountData.setSexual((byte) 3);
						break;
				}

				// The dialog cannot be cancelled, so it blocks input until notifyUpdateComplete()
				// or onDestroyView() closes it.
				_progress = new ProgressDialog(getActivity());
				_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progress.setMessage("updating...");
				_progress.setIndeterminate(false);;
				_progress.setCancelable(false);
				_progress.show();
				// The result comes back as "update_profire_ok" or "update_profire_failed" through
				// DiscoveryOptViewer, which then calls notifyUpdateComplete.
				AFFacade.get().sendAsyncNotification("update_profire");
			}
		});

		//slip to right to cancel this fragment
		new AFSlipRightHelper(getActivity(), _root, _parentView, null).
				setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener()
				{
					@Override
					public void onSlipEnd()
					{
						cancel(false);
					}
				}).start();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The mediator is registered on each resume and removed by name in onDestroyView, and
		// HOME_UI_DISABLE here is paired with HOME_UI_ENABLE there.
		AFFacade.get().registerMediator(new DiscoveryOptViewer(this));
		AFFacade.get().sendUINotification("HOME_UI_DISABLE");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Closes a dialog that is still showing when the view goes away before any result arrives.
		if (_progress != null)
		{
			_progress.dismiss();
		}
		AFFacade.get().removeMediator(DiscoveryOptViewer.NAME);
		AFFacade.get().sendUINotification("HOME_UI_ENABLE");
		AFFacade.getFragmentHelper().removeFragment("DiscoveryOptViewer");
	}

	@OnClick(R.id.setting_preferences_back)
	public void onBackClick(View view)
	{
		cancel(true);
	}

	/**
	 * On success, the current selection becomes the new baseline. On failure, the radio group is
	 * set back to the last confirmed button, and sexual in the account data is set back from it
	 * using the same mapping as the listener, or to the last confirmed value if none was checked.
	 */
	public void notifyUpdateComplete(boolean result)
	{
		if (result)
		{
			_preCheckedId = _radioGroup.getCheckedRadioButtonId();
			_preSexual = _accountData.getSexual();
		}
		else
		{
			// The flag covers only the programmatic check change, because that change triggers the
			// listener.
			_reverting = true;
			if (_preCheckedId != 0)
			{
				_radioGroup.check(_preCheckedId);
			}
			else
			{
				_radioGroup.clearCheck();
			}
			_reverting = false;
			switch (_preCheckedId)
			{
				case R.id.setting_match_btn_only_male:
					_accountData.setSexual((_accountData.getGender() == 1) ? (byte) 2 : (byte) 1);
					break;
				case R.id.setting_match_btn_only_female:
					_accountData.setSexual((_accountData.getGender() == 1) ? (byte) 1 : (byte) 2);
					break;
				case R.id.setting_match_btn_both:
					_accountData.setSexual((byte) 3);
					break;
				default:
					_accountData.setSexual(_preSexual);
					break;
			}
		}
		// Closes the dialog that the listener opened when it sent this update.
		_progress.cancel();
	}
}
