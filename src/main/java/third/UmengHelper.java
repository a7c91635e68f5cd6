/*
 * Forwards game analytics to the Umeng SDK: paymentRequest stores a purchase location that
 * payStatistic attaches to a payment event, and level start and finish are each sent from a new
 * thread.
 */
package third;

import com.four.sudotu.AppActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * 友盟游戏统计服务提供类
 */
public class UmengHelper {
    private static String payWhere="";
    public static void payStatisticItemName(String whereIntro){
        payWhere = whereIntro;
    }

    /**
     * Sends the price as both the amount paid and the price of one item, tagged with the location
     * from the last payStatisticItemName call, or "" if none.
     */
    public static void payStatistic(double price,int sdkChannel){
        UMGameAgent.pay(price, payWhere, 1, price, sdkChannel);
    }

    public static void onCustomEvent(String whatToDo){
        MobclickAgent.onEvent(AppActivity.pInstance,whatToDo);
    }

    public static void levelLogin(final String gameMode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.startLevel(gameMode);
            }

        }).start();
    }

    public static void levelFishied(final String gameMode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.finishLevel(gameMode);
            }

        }).start();

    }
}
