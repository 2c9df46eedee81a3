/*
 * Stand-in for the games services (leaderboards and achievements), a sign-in service that is not
 * served here. It keeps what it is sent, so that it can be read back.
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesServices {

    /** The last score submitted to each leaderboard, by leaderboard id. */
    public final Map<String, Integer> scores = new HashMap<>();
    /** The ids of the unlocked achievements. */
    public final Set<String> achievements = new HashSet<>();

    public void submitScore(String leaderboardId, int score) {
        scores.put(leaderboardId, score);
    }

    public void unlock(String achievementId) {
        achievements.add(achievementId);
    }
}
