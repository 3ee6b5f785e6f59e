/**
 * Sets the com.belbetix package version to 1.0.0 through the bnd Version annotation.
 */
@Version("1.0.0")
package com.belbetix;

import aQute.bnd.annotation.Version;
