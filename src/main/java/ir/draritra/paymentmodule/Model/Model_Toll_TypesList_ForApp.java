package ir.draritra.paymentmodule.Model;

/**
 * One toll travel type of the list that SadadPay hands to its onGetTollTravelTypesCallbackSuccess callback.
 */
public class Model_Toll_TypesList_ForApp {
}
