/*
 * Keeps three lists of ListCondition entries, one per function code: 1 for genre, 2 for artist and
 * 261 for album. Every method switches on these same three codes. A code outside them stores
 * nothing, reads as null or as size 0, and clears nothing. setBeforeIds copies the given entries
 * into a list this object owns. getBeforeIds hands back that owned list itself, so changes a
 * caller makes to it alter the stored state.
 */
package jp.co.draratro.lfx.anap.entity;

import java.util.ArrayList;

/**
 * 比較用のID保持
 *
 */
public class CommonDispInfo {

    /**
     * Each list is created once and never reassigned; the set and clear methods only change its
     * contents.
     */
    private ArrayList<ListCondition> conGenreBeforeIds = new ArrayList<ListCondition>();
    private ArrayList<ListCondition> conArtistBeforeIds = new ArrayList<ListCondition>();
    private ArrayList<ListCondition> conAlbumBeforeIds = new ArrayList<ListCondition>();

    /**
     * 全比較用のID保持を削除。
     */
    public void clearAll() {
        conGenreBeforeIds.clear();
        conArtistBeforeIds.clear();
        conAlbumBeforeIds.clear();
    }

    /**
     * 各条件の指定ID保持
     *
     * @param function ファンクション
     * @param set 各条件の指定ID
     */
    public void setBeforeIds(int function, ArrayList<ListCondition> set) {
        // clear runs before addAll, so the argument must be a different list from the stored one.
        // Passing what getBeforeIds returned for the same code would empty that list first and
        // leave it empty. A null set throws NullPointerException after the old entries are already
        // gone.
        switch (function) {
            case 1: // ジャンル
                conGenreBeforeIds.clear();
                conGenreBeforeIds.addAll(set);
                break;
            case 2: // アーティスト
                conArtistBeforeIds.clear();
                conArtistBeforeIds.addAll(set);
                break;
            case 261: // アルバム
                conAlbumBeforeIds.clear();
                conAlbumBeforeIds.addAll(set);
                break;
            default:
                break;
        }
    }

    /**
     * 各条件の指定ID取得
     *
     * @param function ファンクション
     * @return 各条件の指定ID
     */
    public ArrayList<ListCondition> getBeforeIds(int function) {

        ArrayList<ListCondition> list;

        switch (function) {
            case 1:
                list = conGenreBeforeIds;
                break;
            case 2:
                list = conArtistBeforeIds;
                break;
            case 261:
                list = conAlbumBeforeIds;
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    /**
     * 各条件の指定ID取得
     *
     * @param function ファンクション
     * @param index インデックス
     * @return 各条件の指定ID
     */
    public ListCondition getBeforeId(int function, int index) {

        ListCondition obj;

        // An index outside 0 to size-1 of the chosen list throws IndexOutOfBoundsException; only
        // an unknown code yields null.
        switch (function) {
            case 1:
                obj = conGenreBeforeIds.get(index);
                break;
            case 2:
                obj = conArtistBeforeIds.get(index);
                break;
            case 261:
                obj = conAlbumBeforeIds.get(index);
                break;
            default:
                obj = null;
                break;
        }

        return obj;
    }

    /**
     * 各条件の指定ID数取得
     *
     * @param function ファンクション
     * @return 各条件の指定IDの数。
     */
    public int getBeforeIdsSize(int function) {
        int size;
        // An unknown code reports 0, the same size a known code gives when nothing is stored.
        switch (function) {
            case 1:
                size = conGenreBeforeIds.size();
                break;
            case 2:
                size = conArtistBeforeIds.size();
                break;
            case 261:
                size = conAlbumBeforeIds.size();
                break;

            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * 各条件の指定ID削除
     *
     * @param function ファンクション
     */
    public void clearBeforeIds(int function) {
        switch (function) {
            case 1:
                conGenreBeforeIds.clear();
                break;
            case 2:
                conArtistBeforeIds.clear();
                break;
            case 261:
                conAlbumBeforeIds.clear();
                break;
            default:
                break;
        }
    }
}
