/*
 * Converts an UpdateAchievementResult into a Boolean that is true only when the result is non-null
 * and its status's b() equals 3003.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.achievement.Achievements;

final class t2 implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(Result result) {
    Achievements.UpdateAchievementResult res = (Achievements.UpdateAchievementResult) result;
    return res != null && res.getStatus().b() == 3003;
  }
}
