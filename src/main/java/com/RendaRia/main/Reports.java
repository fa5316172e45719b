/*
 * Holds a money report: the collected and spent totals as text, plus an ordered list of individual
 * spends, each with a date, an item and an amount. ReportsParser builds it through the constructor
 * and addSpend, and readers then fetch spends by position.
 */
package com.RendaRia.main;

import java.util.LinkedList;

/**
 * Список отчетов
 */
public class Reports {
    public String collected;    //собрано средств
    public String spended;      //потрачено
    public LinkedList<Spend> spends;    //список трат

    public Reports(String collected, String spended) {
        this.collected = collected;
        this.spended = spended;
        spends = new LinkedList<Spend>();
    }

    public void clearSpends() {
        spends.clear();
    }

    public void addSpend(String date, String art, String summ) {
        spends.add(new Spend(date, art, summ));
    }

    /**
     * removeSpend and getSpend index into the LinkedList, so any n outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeSpend(int n) {
        spends.remove(n);
    }

    public Spend getSpend(int n) {
        return spends.get(n);
    }

    /**
     * Трата
     */
    public class Spend {
        public String date; //дата
        public String art;  //статья
        public String summ; //сумма

        public Spend(String date, String art, String summ) {
            this.date = date;
            this.art = art;
            this.summ = summ;
        }
    }
}
