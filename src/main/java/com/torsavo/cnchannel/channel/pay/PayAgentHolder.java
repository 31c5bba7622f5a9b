/*
 * Keeps one process-wide holder of the channel's pay agents, created on the first createInstance
 * call under the class lock. Its agent array has a single AliPayAgent, and exit requests go to
 * whichever agent AbsPayAgentHolder reports as current.
 */
package com.torsavo.cnchannel.channel.pay;

import com.torsavo.cnchannel.base.pay.AbsPayAgent;
import com.torsavo.cnchannel.base.pay.AbsPayAgentHolder;
import com.torsavo.cnchannel.base.pay.IExitGame;

/**
 * The channel's pay agents; an agent's index is its pay type.
 */
public class PayAgentHolder extends AbsPayAgentHolder {
    private static PayAgentHolder sInstance = null;
    /**
     * With one entry, index 0 is the only pay type here.
     */
    private final AbsPayAgent[] mThirdPartyPay = new AbsPayAgent[]{new AliPayAgent()};

    public static synchronized PayAgentHolder createInstance() {
        if (sInstance == null) {
            sInstance = new PayAgentHolder();
        }
        return sInstance;
    }

    @Override
    public AbsPayAgent[] getThirdPartyPay() {
        return mThirdPartyPay;
    }

    @Override
    public void onExitGame(IExitGame exitGame) {
        // The current agent is tracked by AbsPayAgentHolder, not by this class.
        getCurPayAgent().exitGame(exitGame);
    }
}
