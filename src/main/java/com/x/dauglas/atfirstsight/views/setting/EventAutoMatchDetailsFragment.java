/*
 * Shows each school's participant and match counts for an event as horizontal bars scaled against
 * one shared rounded maximum. The adapter reads the stats list from the shared event data, and
 * while that list is empty the progress view stays up. onCreateView registers
 * EventSchoolStatsUpdater, and when it finishes, EventAutoMatchDetailsViewer calls refresh with
 * the outcome. A failed fetch with no data offers Ok to close or Retry to fetch again; otherwise
 * the list is reloaded and redrawn.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.event.EventSchoolStatsUpdater;
import com.x.dauglas.atfirstsight.thrift.SchoolStat;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import in.srain.cube.util.LocalDisplay;

import java.util.ArrayList;

public class EventAutoMatchDetailsFragment extends Fragment
{
	@ViewInject(R.id.event_details_progress)
	private View						_progress;

	@ViewInject(R.id.event_details_list)
	private ListView					_detailsList;

	/**
	 * Created in onCreateView only after injection, because its constructor may call showItems,
	 * which uses _progress and _detailsList.
	 */
	private SchoolDetailsAdapter        _detailsAdapter;

	/*
	 * Display the fragment-layout
	 */
	public static void show()
	{
		AFFacade.getFragmentHelper().replace(
				R.anim.flip_rtl_open, R.anim.flip_rtl_close,
				R.anim.flip_ltr_open, R.anim.flip_ltr_close,
				R.id.default_fragment_2,
				new EventAutoMatchDetailsFragment(), "EventAutoMatchDetailsViewer");
	}

	/*
	 * Cancel this fragment
	 */
	public static void cancel()
	{
		AFFacade.getFragmentHelper().cancel("EventAutoMatchDetailsViewer");
	}

	public void refresh(boolean isSuccess)
	{
		_detailsAdapter.refresh(isSuccess);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_event_details_list, container, false);

		ViewUtils.inject(this, view);

		_detailsAdapter = new SchoolDetailsAdapter();
		_detailsList.setAdapter(_detailsAdapter);
		// Starts the fetch. The result arrives through the mediator that onResume registers, and
		// the mediator is removed only in onDestroy.
		EventSchoolStatsUpdater.register();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AFFacade.get().registerMediator(new EventAutoMatchDetailsViewer(this));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AFFacade.get().removeMediator("EventAutoMatchDetailsViewer");
	}

	@OnClick(R.id.event_auto_match_via_check)
	public void onTapQuit(View view)
	{
		cancel();
	}

	class SchoolDetailsAdapter extends BaseAdapter
	{
		/**
		 * Copy of the event data's list, replaced on each refresh that does not show the alert.
		 */
		private ArrayList<SchoolStat>       _schoolStats = new ArrayList<SchoolStat>();
		/**
		 * Shared denominator for both bars. showItems runs whenever the list is filled and sets
		 * this to at least 100, so getView never divides by 0.
		 */
		private long						maxCount = 0;

		public SchoolDetailsAdapter()
		{
			EventData eventData = AFFacade.getEventData();
			_schoolStats.addAll(eventData.getSchoolStatList());
			// With no stats yet, the progress view stays visible until refresh runs.
			if(_schoolStats.size() > 0)
				showItems();
		}

		private void showItems()
		{
			//max
			maxCount = 0;
			_progress.setVisibility(View.GONE);
			for(SchoolStat schoolStat : _schoolStats)
			{
				maxCount = schoolStat.getParticipants() > maxCount ? schoolStat.getParticipants() : maxCount;
				maxCount = schoolStat.getTotal_matches() > maxCount ? schoolStat.getTotal_matches() : maxCount;
			}

			// Below 100 the value becomes 100; otherwise it becomes the next multiple of 500
			// strictly above. For example, 730 gives (1+1)*500 = 1000, 1000 gives 1500, and 100
			// gives 500.
			maxCount = maxCount  < 100 ? 100 : (maxCount/500 + 1) * 500;
			_detailsList.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
		}

		public void refresh(boolean isSuccess)
		{
			EventData eventData = AFFacade.getEventData();
			// The alert appears only when the fetch failed and nothing is cached. A failure with
			// data already in event data still redraws from that data.
			if(!isSuccess && eventData.getSchoolStatList().size() <= 0)
			{
				//confirm
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Could not Connect");
				builder.setMessage("please check network.");
				// Not cancelable, so the user must pick Ok, which closes the fragment, or Retry,
				// which registers the updater again so its result comes back through refresh.
				builder.setCancelable(false);

				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i)
							{
								EventAutoMatchDetailsFragment.cancel();
							}
						});

				builder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i)
							{
								EventSchoolStatsUpdater.register();

							}
						});

				builder.create().show();
			}
			else
			{
				_schoolStats.clear();
				_schoolStats.addAll(eventData.getSchoolStatList());
				showItems();
			}
		}

		@Override
		public int getCount()
		{
			return _schoolStats.size();
		}

		@Override
		public Object getItem(int i)
		{
			return _schoolStats.get(i);
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder      holder;

			if (view == null)
			{
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(R.layout.fragment_event_details_list_item, viewGroup, false);

				holder.schoolName = (TextView) view.findViewById(R.id.event_details_item_school);
				holder.participantsCount = (TextView) view.findViewById(R.id.event_details_participants_count);
				holder.matchesCount = (TextView) view.findViewById(R.id.event_details_matches_count);
				holder.participantsProgress = view.findViewById(R.id.event_details_participants_progress);
				holder.matchesProgress = view.findViewById(R.id.event_details_matches_progress);

				// The holder is stored as the tag so recycled rows skip the findViewById calls.
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.schoolName.setText(_schoolStats.get(i).getSchool());
			holder.participantsCount.setText("" + _schoolStats.get(i).getParticipants());
			holder.matchesCount.setText("" + _schoolStats.get(i).getTotal_matches());

			// The scale factor is the pixel value of screen width minus 65 dp, multiplied by the
			// count's fraction of maxCount. For example, 250 participants with maxCount 500 gives
			// half that pixel value. Pivot 0 keeps the bar's left edge fixed.
			float maxParticipantsLength = LocalDisplay.dp2px(DeviceUtils.SCREEN_WIDTH_DP - 20 - 20-25);
			float percentageOfParticipants = (float)_schoolStats.get(i).getParticipants() / maxCount;
			holder.participantsProgress.setPivotX(0);
			holder.participantsProgress.setScaleX(maxParticipantsLength * percentageOfParticipants);
			// Shifts the count label by the same number that was used as the bar's scale.
			holder.participantsCount.setTranslationX(holder.participantsProgress.getScaleX());

			float maxMatchesLength = LocalDisplay.dp2px(DeviceUtils.SCREEN_WIDTH_DP - 20 - 20 - 25);
			float percentageOfMatches = (float)_schoolStats.get(i).getTotal_matches() / maxCount;
			holder.matchesProgress.setPivotX(0);
			holder.matchesProgress.setScaleX(maxMatchesLength * percentageOfMatches);
			holder.matchesCount.setTranslationX(holder.matchesProgress.getScaleX());
			return view;
		}

		class ViewHolder
		{
			public TextView schoolName;

			public TextView participantsCount;

			public TextView matchesCount;

			public View participantsProgress;

			public View matchesProgress;
		}
	}

}
