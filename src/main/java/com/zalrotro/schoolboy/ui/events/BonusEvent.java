/*
 * EventBus message carrying one SBBonus.SBBonusInner, the same type BonusLayout.start takes to
 * fill its views.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.SBBonus;

public class BonusEvent {

    private SBBonus.SBBonusInner bonusInner;

    public BonusEvent(SBBonus.SBBonusInner bonusInner) {
        this.bonusInner = bonusInner;
    }

    public SBBonus.SBBonusInner getBonus() {
        return bonusInner;
    }
}
