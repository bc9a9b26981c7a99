/*
 * Serializable holder for a list of string lists; the getter returns the stored list itself, and
 * it stays null until set.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChooseEndResultNewBean implements Serializable {
    private ArrayList<ArrayList<String>> able;


    public ArrayList<ArrayList<String>> getAble() {
        return able;
    }

    public void setAble(ArrayList<ArrayList<String>> able) {
        this.able = able;
    }
}
