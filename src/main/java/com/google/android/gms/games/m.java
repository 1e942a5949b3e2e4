/*
 * Data buffer of Player items: get(i) wraps the shared DataHolder and the index in a new PlayerRef
 * on each call, so two gets of the same index return distinct objects.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

public final class m extends AbstractDataBuffer<Player> {
    public m(DataHolder dataHolder) {
        super(dataHolder);
    }

    @Override // com.google.android.gms.common.data.AbstractDataBuffer
    public final Player get(int i) {
        return new PlayerRef(this.mDataHolder, i);
    }
}
