package com.raldazo.freemusicdownload.utilities;

public class Utilities {
}
