package com.RendaRia.main;

/**
 * Информация об обновлениях
 */
public class UpdateInfo {
    /**
     * Counts of new comments. The parser starts both at zero and keeps zero when an array is
     * empty.
     */
    public int newsUpdCnt;      //новые комментарии к новостям
    public int ordersUpdCnt;    //новые комментарии к заказам

    /**
     * Конструктор
     * @param newsUpdCnt новые комментарии к новостям
     * @param ordersUpdCnt новые комментарии к заказам
     */
    public UpdateInfo(int newsUpdCnt, int ordersUpdCnt) {
        this.newsUpdCnt = newsUpdCnt;
        this.ordersUpdCnt = ordersUpdCnt;
    }
}
