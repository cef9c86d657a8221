package io.nn.neun

// Whether the settings menu offers the user-consent switch (analytics consent passed to the SDK).
fun isUserConsentEnabled(): Boolean = true
