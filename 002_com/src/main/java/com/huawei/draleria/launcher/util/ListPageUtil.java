package com.huawei.draleria.launcher.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 对列表页工具类
 */
public class ListPageUtil {
    /**
     * 列表分页
     * <p>
     * 从rowCount * columnCount的分页列表到columnCount * rowCount分页列表
     *
     * @param list 原始数据列表
     * @param columnCount 列数
     * @param rowCount 行数
     * @return 重排后的新列表
     */
    private static <T> List<T> paginate(List<T> list, int columnCount, int rowCount) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>(0);
        }
        // The result is padded to whole pages. Example: 2 rows by 3 columns gives pageSize 6, so 7
        // items give realSize 12 and the last 5 slots hold null.
        int pageSize = rowCount * columnCount;
        int size = list.size();
        int realSize;
        if (size < pageSize) {
            realSize = pageSize;
        } else if (size % pageSize == 0) {
            realSize = size;
        } else {
            realSize = ((size / pageSize) + 1) * pageSize;
        }
        List<T> resList = new ArrayList<>(realSize);

        for (int i = 0; i < realSize; i++) {
            int pageIndex = i / pageSize * pageSize;
            int indexInPage = i - pageIndex;
            // Each page is rearranged so that new slot i takes old index i / rowCount + (i %
            // rowCount) * columnCount. With 2 rows and 3 columns the page reads 0, 3, 1, 4, 2, 5.
            int oldIndex = indexInPage / rowCount + (indexInPage % rowCount) * columnCount;
            oldIndex = oldIndex + pageIndex;
            if (oldIndex >= 0 && oldIndex < size) {
                resList.add(list.get(oldIndex));
            } else {
                resList.add(null);
            }
        }
        return resList;
    }

    /**
     * filter empty item in list and paginate this list for ListView.
     *
     * @param list origin list who need paginate.
     * @param columnCount the count of column
     * @param rowCount the count of row
     * @param <T> T
     * @return new list
     */
    public static <T> List<T> filterAndPaginate(List<T> list, int columnCount, int rowCount) {
        if (list == null || list.size() == 0) {
            return new ArrayList<>(0);
        }
        // Non-positive counts return an empty list; this also keeps paginate from dividing by
        // zero.
        if (columnCount <= 0 || rowCount <= 0) {
            return new ArrayList<>(0);
        }
        // Nulls are dropped first, so any null in the result is padding added by paginate.
        List<T> filteredList = new ArrayList<>(list.size());
        for (T t : list) {
            if (t != null) {
                filteredList.add(t);
            }
        }
        return paginate(filteredList, columnCount, rowCount);
    }
}
