package unnamed;

/**
 * The outcome of a FOTA stage that lets later stages be left out: each stage keeps, per group, the
 * stages to drop when it ends with that group.
 */
public enum StageGroup {
    None,
    All_stages,
    Compare_stages,
    CompareErase_stages,
    Erase_stages,
    Client_Erase_stages,
    Sinlge_StateUpdate_stages,
    WritePartnerStateCheckIntegrity_stages
}
