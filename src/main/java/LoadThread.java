/**
 * Runs one loader step on its own thread, setting the shared status text before it and on failure.
 */
final class LoadThread extends Thread
{
    public final void run() {
        try {
            // A status showing player data loading is kept; any other status is replaced.
            if (!GameLoader.statusText.equals("正在载入玩家数据")) {
                GameLoader.statusText = "通讯中";
            }
            GameLoader.runLoadStep();
        }
        catch (Exception ex) {
            GameLoader.statusText = ex.getMessage();
            GameLoader.progressGoal = 100;
        }
    }
}
