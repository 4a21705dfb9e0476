package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.entity.MarkerLike;

public class MarkerLikes {

    public static List<Long> getLikeIds(List<MarkerLike> likes) {
        List<Long> likeIds = new ArrayList<>();
        for (MarkerLike like : likes) {
            likeIds.add(like.getId());
        }
        return likeIds;
    }

    /**
     * dbLikes keep their order. A new like is appended once per id; later duplicates, including
     * ones inside newLikes, are skipped.
     */
    public static List<MarkerLike> getLikesListAppended(List<MarkerLike> dbLikes, List<MarkerLike> newLikes) {
        List<MarkerLike> appended = new ArrayList<>(dbLikes);
        List<Long> ids = MarkerLikes.getLikeIds(dbLikes);
        for (MarkerLike like : newLikes) {
            if (!ids.contains(like.getId())) {
                appended.add(like);
                ids.add(like.getId());
            }
        }
        return appended;
    }
}
