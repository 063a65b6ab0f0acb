/*
 * Lists the game's levels in a grid. loadStages reads one row per level from t_game_data. onStart
 * marks each level selectable or locked, with level 1 always selectable, and gives the grid an
 * adapter over parallel image and stage lists. Tapping a level whose clear state is Y, S or L
 * replaces this screen with a GameFragment for that round. Each selectable cell shows the level
 * number and either its progress rate or a fixed label.
 */
package kim.soo.puzzleroad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kim.soo.board.Board;
import kim.soo.puzzleroad.db.GameDatabase;
import kim.soo.puzzleroad.util.AppUtils;

public class StageSelectFragment extends Fragment {


	ArrayList<StageInfo> stages;
	
	/**
	 * Holds one grid cell's data, copied from a query row; every field except the round stays a
	 * string.
	 */
	class StageInfo
	{
		private int round;
		private String clearState;
		private String progressRate;
		private String clearAllState;
	}

	private ArrayList<StageInfo> loadStages() {

		GameDatabase db = new GameDatabase(PuzzleRoadApp.getAppContext());
		db.open();
		
		// max(f_clear_yn) compares letters in the order L < N < S < Y, so any Y row makes the
		// level Y, while a level with only L and N rows reports N. progressrate is the integer
		// percent of Y or L rows: 7 of 20 gives 700 / 20 = 35. clearAllYn counts next-level rows
		// in S, Y or L, so 0 means the next level is still closed.
		String sql = String.format("select %s,  max(%s) as f_clear_yn " +		// round, clear state
										" , (select count(_id) from t_game_data where f_level = z.f_level and f_clear_yn in ('Y', 'L')) * 100 / " +		// progressRate
										"(select count(_id) from t_game_data where f_level = z.f_level) progressrate " +
										" , (select count(*) from t_game_data where f_level = z.f_level + 1 and f_clear_yn in ('S', 'Y', 'L')) clearAllYn from %s z " +		// next level opened
									"group by %s order by cast(_id as integer) asc",
														"f_level", "f_clear_yn", "t_game_data", "f_level");
		
		AppUtils.logDebug("PuzzleRoad", "round Cnt[%s]", sql); 
		Cursor c = db.query(sql);

		ArrayList<StageInfo> stageSet = new ArrayList<StageInfo>();
		while (c.moveToNext()) {

			StageInfo stage = new StageInfo();
			stage.round = AppUtils.getIntOrZero(c, "f_level");		// round
			stage.clearState = AppUtils.getStringOrEmpty(c, "f_clear_yn");
			stage.progressRate = AppUtils.getStringOrEmpty(c, "progressrate");			// progress rate
			stage.clearAllState = AppUtils.getStringOrEmpty(c, "clearAllYn");
			
			stageSet.add(stage);
		}

		c.close();
		db.close();

		return stageSet;
	}

	private int[] stageImages;

	private StageAdapter adapter = null;
	private GridView gridView = null;

	public StageSelectFragment() {
	}

	@SuppressLint("ValidFragment")
	public StageSelectFragment(Context ctx) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stage, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		stages = loadStages();
		
		// Set back to 1 each time this screen starts.
		Board.defaultLevel = 1;
		
		int count = stages.size();
		// Uses the same index as stages, so the adapter reads both lists by position.
		stageImages = new int[count];

		for( int i=0 ; i<count ; i++ )
		{
			// first : selected
			if(stages.get(i).round == 1)
			{
				// Forced to S so the first level can always be opened, whatever its stored state.
				stages.get(i).clearState = "S";
				stageImages[i] = R.drawable.selword;
				continue;
			}
			
			// Any state other than N, including Y and L, gets the selectable picture.
			if(stages.get(i).clearState.equals("N"))
			{
				stageImages[i] = R.drawable.deselword;
			}
			else
			{
				stageImages[i] = R.drawable.selword;
			}
		}

		adapter = new StageAdapter(PuzzleRoadApp.getAppContext(), stageImages, stages);

		// Found through the activity, which works because onStart runs after onCreateView has
		// attached this view.
		gridView = getActivity().findViewById(R.id.gv_01);
		gridView.setAdapter(adapter);
		AppUtils.currentScreen = 2; //Stage select page

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int round = stages.get(position).round;
				String clearYn = stages.get(position).clearState;

				// A tap on a cell still in state N does nothing.
				if(clearYn.equals("Y") || clearYn.equals("S") || clearYn.equals("L"))
				{
					Bundle bundle = new Bundle();
					bundle.putInt("round", round);

					// GameFragment reads the level from the "round" argument.
					GameFragment gFrag = new GameFragment(PuzzleRoadApp.getAppContext());
					gFrag.setArguments(bundle);

					FragmentManager fm = StageSelectFragment.this.getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.MainFragment, gFrag);
					ft.commit();
				}
			}

		});

	}

	public class StageAdapter extends BaseAdapter {

		private Context mContext;

		private int[] mImageIds;
		private ArrayList<StageInfo> stages;

		LayoutInflater inf;

		public StageAdapter(Context context, int[] imageIds, ArrayList<StageInfo> stages) {

			mContext = context;
			mImageIds = imageIds;
			this.stages = stages;

			inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Matches stages.size(), since the image array was sized from it.
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mImageIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Reuses the recycled cell whenever the grid offers one.
				view = inf.inflate(R.layout.stage_select, null);
			}
			TextView stageStr = view.findViewById(R.id.stage_btn);
			LinearLayout disel = view.findViewById(R.id.desellayout);
			LinearLayout sel = view.findViewById(R.id.sellayout);

			int width = AppUtils.getScreenWidth(mContext);

			ViewGroup.LayoutParams p = disel.getLayoutParams();
			// Each cell is a sixth of the screen width tall, for example 180 pixels on a
			// 1,080-pixel-wide screen.
			p.height = width / 6;
			disel.setLayoutParams(p);
			stageStr.setGravity(Gravity.CENTER);
			if (mImageIds[pos] == R.drawable.selword) {
				stageStr.setVisibility(View.VISIBLE);
				disel.setVisibility(View.INVISIBLE);
				AppUtils.logDebug("PuzzleRoad", "Position[%s]", pos);
				AppUtils.logDebug("PuzzleRoad", "stageSet.get(position)[%s]", stages.get(pos).clearAllState);
				AppUtils.logDebug("PuzzleRoad", "progressRate[%s]", stages.get(pos).progressRate);
				if(stages.get(pos).clearAllState.equals("0") && pos != 9)			// 10 level
				{ // next level not opened yet: show progress rate
					// The number shown is the position plus one, not the stored round; a progress
					// of "35" appears as "[ 35% ]".
					stageStr.setText(Html.fromHtml("<big><font color='#959595'>" + String.valueOf(pos+1) + "</font></big>" + 
							"<br><small>" + String.format("[ %s ]", stages.get(pos).progressRate + "%") +  "</small>"));
					
				}
				else
				{
					stageStr.setText(Html.fromHtml("<big><font color='#959595'>" + String.valueOf(pos+1) + "</font></big>" + 
							"<br><small>" + String.format("[ %s ]", getString(R.string.level2)) +  "</small>"));
					
				}

			} else {
				// Locked cells hide the text and show the deselected layout instead.
				stageStr.setVisibility(View.INVISIBLE);
				disel.setVisibility(View.VISIBLE);
			}

			return view;
		}
		
		

	}
}
