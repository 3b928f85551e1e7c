/*
 * Plain data object that holds one job card's display values as strings in public fields, which
 * callers read and write directly.
 */
package com.tallevel.vehiclo.models;

public class SingleJobCard {
        public String registrationNumber;
        public String status;
        public String estimatedFinalCost;
        public String estimatedDelivery;
        public String appointmentDate;
        /**
         * The constructor does not set this field, so it stays null until assigned directly.
         */
        public String bookingId;

        public SingleJobCard(String registrationNumber , String status, String estimatedFinalCost, String estimatedDelivery, String appointmentDate)
        {
            this.registrationNumber = registrationNumber;
            this.status = status;
            this.estimatedFinalCost = estimatedFinalCost;
            this.estimatedDelivery = estimatedDelivery;
            this.appointmentDate = appointmentDate;
        }
}
