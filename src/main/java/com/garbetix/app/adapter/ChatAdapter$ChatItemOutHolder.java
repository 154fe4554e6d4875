package com.garbetix.app.adapter;
