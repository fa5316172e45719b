/*
 * Models a user's work results as a "stopped" value plus groups of works of one type. Each group
 * carries its type, name and count, and lists its works, each a note and a URL. ResultsParser
 * builds the groups, attaches each group's works and adds the groups here, and readers then reach
 * groups and works by position.
 */
package com.RendaRia.main;

import java.util.LinkedList;

/**
 * Результаты работ пользователя
 */
public class Results {

    public String stoped;   //остановлен
    public LinkedList<OrderGroup> groups;   //список групп

    public Results(String stoped) {
        this.stoped = stoped;
        groups = new LinkedList<OrderGroup>();
    }

    public void clearOrderGroups() {
        groups.clear();
    }

    public void addOrderGroup(OrderGroup ordGr) {
        groups.add(ordGr);
    }

    /**
     * Creates a group with state 0, stores value as the group's count, and starts it with an empty
     * work list.
     */
    public void addOrderGroup(String type, String name, String value) {
        groups.add(new OrderGroup(0, type, name, value));
    }

    public void removeOrderGroup(int n) {
        groups.remove(n);
    }

    /**
     * Both get and remove index into the LinkedList, so an n outside 0..size-1 throws
     * IndexOutOfBoundsException; the same holds for the order methods below.
     */
    public OrderGroup getOrderGroup(int n) {
        return groups.get(n);
    }

    /**
     * Группа работ одного типа
     */
    public static class OrderGroup {
        /**
         * Nothing here reads state, and both places in this code that create a group pass 0.
         */
        public int state;
        public String type;     //тип
        public String name;     //название
        public String count;    //сколько
        public LinkedList<Order> orders;  //список работ

        public OrderGroup(int state, String type, String name, String count) {
            this.state = state;
            this.type = type;
            this.name = name;
            this.count = count;
            orders = new LinkedList<Order>();
        }

        public void clearOrders() {
            orders.clear();
        }

        public void addOrder(String note, String url) {
            orders.add(new Order(note, url));
        }

        public void removeOrder(int n) {
            orders.remove(n);
        }

        public Order getOrder(int n) {
            return orders.get(n);
        }
    }

    /**
     * Работа пользователя
     */
    public static class Order {
        public String note; //примечание
        public String url;  //ссылка на работу

        public Order(String note, String url) {
            this.note = note;
            this.url = url;
        }
    }

}
