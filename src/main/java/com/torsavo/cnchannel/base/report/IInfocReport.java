/*
 * Takes one report as five integer fields and two string fields.
 */
package com.torsavo.cnchannel.base.report;

public interface IInfocReport {
    void doInfocReport(int scene, int mediation_type, int action, int failure, int reserve1, String reserve3, String reserve4);
}
