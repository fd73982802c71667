package com.valrenia.npl.party.assignment.parsing
