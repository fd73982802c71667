package com.valrenia.npl.testing
