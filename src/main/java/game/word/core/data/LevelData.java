package game.word.core.data;

import com.pelvito.restaurant.RestaurantApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The levels read from levels.txt: each level's word (its name) and its data part (the category,
 * which is also the level's hint).
 */
public class LevelData {

    /**
     * Two rows of eight pool buttons.
     */
    private static final int POOL_SIZE = 16;

    private static final Random random = new Random();

    private static List<String> levelNames;
    private static List<String> levelData;
    private static int levelCount;

    public static void setLevelNames(List<String> names) {
        // The list is kept as given, so later changes to it show here.
        levelNames = names;
    }

    public static void setLevelData(List<String> data) {
        levelData = data;
    }

    public static void setLevelCount(int count) {
        levelCount = count;
    }

    public static List<String> getWords() {
        return levelNames;
    }

    public static List<String> getCategories() {
        return levelData;
    }

    public static int getMaxLevel() {
        return levelCount;
    }

    /**
     * One string per character of the word; a space stays " ".
     */
    public static String[] getLetters(String word) {
        String[] letters = new String[word.length()];
        for (int i = 0; i < word.length(); i++) {
            letters[i] = String.valueOf(word.charAt(i));
        }
        return letters;
    }

    /**
     * The word's letters filled up with random letters A-Z to the pool size, shuffled.
     */
    public static String[] getPoolLetters(String letters) {
        List<String> pool = new ArrayList<>();
        // A word of 16 letters or more keeps them all and gets no fill.
        Collections.addAll(pool, getLetters(letters));
        while (pool.size() < POOL_SIZE) {
            // Fill letters are uppercase A-Z, so they may repeat the word's letters.
            pool.add(String.valueOf((char) ('A' + random.nextInt(26))));
        }
        // Shuffled so the word cannot be read off the pool in order.
        Collections.shuffle(pool, random);
        return pool.toArray(new String[0]);
    }

    public static boolean isUnlocked() {
        return RestaurantApp.getPrefs().getBoolean("ItemPurchased", false);
    }

    /**
     * The data part of the current level, or "" when the level has none.
     */
    public static String getHintData() {
        // Levels are stored 1-based; with no saved level the first entry is used. E.g. Level 3
        // reads index 2.
        int index = RestaurantApp.getPrefs().getInt("Level", 1) - 1;
        // A level past the loaded data gives an empty hint instead of an exception.
        if (levelData == null || index >= levelData.size()) {
            return "";
        }
        return levelData.get(index);
    }
}
