/*
 * Unwraps a LoadAchievementsResult to its achievement buffer, or returns null when the result is
 * null.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.achievement.Achievements;

final class r0 implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(@Nullable Result result) {
    // Casting null succeeds, so the null check below still works, but a non-null result of another
    // type throws ClassCastException.
    Achievements.LoadAchievementsResult res = (Achievements.LoadAchievementsResult) result;

    if (res == null) {
      return null;
    }
    return res.getAchievements();
  }
}
