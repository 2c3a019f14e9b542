/*
 * Plain holder for a level number, a count and a locked flag, all set by the constructor.
 */
package ru.velveria.geography_test;

public class ItemsObject {
    public int level;
    public int count;
    public boolean locked;

    public ItemsObject(int level,int count,boolean locked){
        this.level = level;
        this.count= count;
        this.locked = locked;
    }
}
