/*
 * Represents a selectable option with an id, a display name and the sort key of its initial.
 * compareTo treats equal keys as equal, sends "#" after every other key, and otherwise orders keys
 * as plain strings.
 */
package com.ixdarel.etzuche.entity;

import java.io.Serializable;

/**
 * 品牌、车系、车型等选项,按首字母排序时"#"排在字母之后
 */
public class VoitureInfoItemBean implements Serializable, Comparable<VoitureInfoItemBean> {

    private static final long serialVersionUID = 1L;
    // 0 表示不可选,字符串数组中的选项没有编号(-1)
    private Integer id = -1;
    private String  name;
    // 拼音首字母
    private String  sortLetters;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public int compareTo(VoitureInfoItemBean another) {
        // Equal keys are checked first, so "#" against "#" gives 0. "B" against "#" gives -1, and
        // "A" against "B" falls through to String.compareTo, giving a negative value. sortLetters
        // must be non-null on both sides.
        if (sortLetters.equals(another.getSortLetters())) {
            return 0;
        } else if (sortLetters.equals("#")) {
            return 1;
        } else if (another.getSortLetters().equals("#")) {
            return -1;
        }
        return sortLetters.compareTo(another.getSortLetters());
    }

}
