package com.dorvobex.purplesdk.sdkmodels;

import java.io.Serializable;

/** Common supertype of the rows shown in lists (channels, movies, series, catch-up shows). */
public class BaseModel implements Serializable {
}
