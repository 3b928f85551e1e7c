package com.tallevel.vehiclo.fragments.business;

/**
 * Completeness callbacks for the profile tabs. The timing tab calls its method on its parent
 * fragment.
 */
public interface IBusinessProfileCompleted {
    void setBusinessGeneralInfoCompleted(boolean isCompleted);
    void setBusinessServiceInfoCompleted(boolean isCompleted);
    void setBusinessTimingInfoCompleted(boolean isCompleted);
}
