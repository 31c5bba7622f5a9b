/*
 * Holds the payment agents of a build and fans each Activity lifecycle call out to them in array
 * order, skipping null slots. init replaces the one-slot placeholder with the array from
 * getThirdPartyPay, so it must run before onCreate for the agents to see any callback. A pay type
 * indexes the array, with slot 0 as the fallback, and only onBackPressed goes to a single agent.
 * The holder also keeps a server time and an optional restrict-check listener.
 */
package com.torsavo.cnchannel.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torsavo.cnchannel.base.IActivity;

import java.util.Date;

public abstract class AbsPayAgentHolder implements IActivity {
    public abstract AbsPayAgent[] getThirdPartyPay();

    public abstract void onExitGame(IExitGame exitGame);


    /**
     * Before init this holds one null slot, so getCurPayAgent returns null and the lifecycle loops
     * do nothing.
     */
    private AbsPayAgent[] agents = new AbsPayAgent[1];
    private int curPayType = PAY_TYPE_DEFAULT;
    private static final int PAY_TYPE_DEFAULT = 0;
    private static final int PAY_TYPE_SECOND_CHOISE = 1;

    /**
     * Fallback example: with two agents, payType 5 returns agents[0], and so does payType 1 when
     * agents[1] is null. An empty array returns null.
     */
    public AbsPayAgent getCurPayAgent(int payType) {
        if (agents.length > 0) {
            AbsPayAgent temp = agents[PAY_TYPE_DEFAULT];
            if (payType >= 0 && payType < agents.length) {
                if (agents[payType] != null) {
                    temp = agents[payType];
                }
            }
            return temp;
        }
        return null;
    }

    public AbsPayAgent getCurPayAgent() {
        // curPayType is not rechecked when init swaps the array, but the fallback to slot 0 covers
        // an index that no longer fits.
        return getCurPayAgent(getCurPayType());
    }

    public void setCurPayType(int payType) {
        // The range is checked against the array held at call time, so before init only 0 is
        // accepted. Values out of range are ignored and the old type stays.
        if (payType >= 0 && payType < agents.length)
        {
            curPayType = payType;
        }
    }

    public int getCurPayType() {
        return curPayType;
    }

    /**
     * Milliseconds since the epoch: taken when the holder is constructed, until setCurrentServerTime
     * gives the server's.
     */
    private long currentServerTime = new Date().getTime();
    public void setCurrentServerTime(long serverTime) {
        currentServerTime = serverTime;
    }
    public long getCurrentServerTime() {
        return currentServerTime;
    }


    private int count = 0;
    private IHuaWeiChanelListener mHuaWeiChanelListener;

    public void setHuaWeiChanelListener(IHuaWeiChanelListener listener) {
        mHuaWeiChanelListener = listener;
    }

    public void restrictCheck(){
        // Does nothing when no listener has been set.
        if(mHuaWeiChanelListener!=null){
            mHuaWeiChanelListener.restrictCheck();
        }
    }

    public void init() {
        // Replaces the array as a whole; agents held before this stop receiving lifecycle calls.
        agents = getThirdPartyPay();
    }


    @Override
    public void onCreate(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onCreate(activity);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onStart(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onResume(activity);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onPause(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onStop(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onRestart(activity);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onDestroy(activity);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onNewIntent(activity, intent);
            }
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Requires a non-null agent for the current type or at slot 0. The back press is offered
        // to that one agent, not to all of them.
        return getCurPayAgent().onBackPressed(activity);
    }

    public void onRestoreInstanceState(final Activity activity, @Nullable final Bundle savedInstanceState, @Nullable final PersistableBundle persistentState) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onRestoreInstanceState(activity, savedInstanceState, persistentState);
            }
        }
    }

    public void onSaveInstanceState(Activity activity, @NonNull Bundle outState) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onSaveInstanceState(activity, outState);
            }
        }
    }

    public void onConfigurationChanged(Activity activity, @NonNull Configuration newConfig) {
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onConfigurationChanged(activity, newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //透传onRequestPermissionsResult的在授权状态流向
        for (AbsPayAgent agent : agents) {
            if (agent != null) {
                agent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    public interface IHuaWeiChanelListener {
        void restrictCheck();
    }
}
