package com.zenratec.taskmanager.states
