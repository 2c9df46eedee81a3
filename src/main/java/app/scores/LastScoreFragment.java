/*
 * Builds a five-row score screen from values read through ScorePrefs. Row i shows the integer
 * under "ScoreLast(i+1)" as milliseconds and the string under "ScoreLastTime(i+1)" beside it. A
 * missing value in either column shows "-". Text is set only while the view is being created, so
 * the rows show the stored values as they were at that moment.
 */
package app.scores;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veldario.reactiontime.R;

public class LastScoreFragment  extends Fragment {

    // Marker value stored when a slot has no score yet
    static int NO_SCORE = 99999999;
    TextView[] scoreViews = new TextView[5];
    TextView[] scoreTimeViews = new TextView[5];
    ScorePrefs prefs = new ScorePrefs();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {

        View scoreView = inflater.inflate(R.layout.fragment_last_score, container, false);

        scoreViews[0] = scoreView.findViewById(R.id.first);
        scoreViews[1] = scoreView.findViewById(R.id.second);
        scoreViews[2] = scoreView.findViewById(R.id.third);
        scoreViews[3] = scoreView.findViewById(R.id.fourth);
        scoreViews[4] = scoreView.findViewById(R.id.fifth);

        scoreTimeViews[0] = scoreView.findViewById(R.id.first_time);
        scoreTimeViews[1] = scoreView.findViewById(R.id.second_time);
        scoreTimeViews[2] = scoreView.findViewById(R.id.third_time);
        scoreTimeViews[3] = scoreView.findViewById(R.id.fourth_time);
        scoreTimeViews[4] = scoreView.findViewById(R.id.fifth_time);

        // Index i reads key suffix i+1, so scoreViews[0] shows "ScoreLast1" and scoreViews[4]
        // shows "ScoreLast5".
        for (int i = 0; i < 5; ++i) {
            String key = "ScoreLast"+(i+1);
            // A missing key makes getInt return 99999999, which equals NO_SCORE, so the row shows
            // "-". A stored 245 shows "245ms".
            scoreViews[i].setText(((prefs.getInt(key) == NO_SCORE) ?  "-" : (prefs.getInt(key) + "ms")));
        }

        for (int i = 0; i < 5; ++i) {
            String key = "ScoreLastTime"+(i+1);
            // "null" is the literal text getString returns for a missing key, so a stored "null"
            // string also shows "-".
            if(!prefs.getString(key).equals("null")){
                scoreTimeViews[i].setText(""+prefs.getString(key));
            }else{
                scoreTimeViews[i].setText("-");
            }
        }

        // The view was inflated with attachToRoot false, so it is returned unattached and the
        // fragment framework adds it to the container.
        return scoreView;
    }
}
