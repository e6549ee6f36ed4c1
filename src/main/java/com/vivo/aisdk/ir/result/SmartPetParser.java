package com.vivo.aisdk.ir.result;

/** Pet food reply: result cards like a picture analysis. */
public final class SmartPetParser extends PicAnalysisResultParser {
}
