package com.bradarex.customworkflow.controller.Sharefile;

import com.pelvaro.sharefile.api.interfaces.j;

/**
 * Empty listener registered with the SDK.
 */
public class SharefileListenerStub implements j {
}
